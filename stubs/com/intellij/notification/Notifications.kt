// Stand-in for the IDE platform: notifications, printed to stderr.
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class NotificationGroupManager private constructor() {
  fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

  companion object {
    private val instance = NotificationGroupManager()

    @JvmStatic
    fun getInstance(): NotificationGroupManager = instance
  }
}

class NotificationGroup(val displayId: String) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification =
    Notification(displayId, title, content, type)
}

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  fun notify(project: Project?) {
    System.err.println("[$type] $title: $content")
  }
}
