// Stand-in for the IDE platform: notifications, printed to stderr and published on the project's
// message bus (the Services window shows them in its status line).
package com.intellij.notification

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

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
    // The platform shows a notification as a balloon. This stub prints it to stderr instead, then
    // publishes it on the bus as the platform does.
    System.err.println("[$type] $title: $content")
    (project ?: ApplicationManager.getApplication()).messageBus.syncPublisher(Notifications.TOPIC).notify(this)
  }
}

fun interface Notifications {
  fun notify(notification: Notification)

  companion object {
    @JvmField
    val TOPIC: Topic<Notifications> = Topic(Notifications::class.java)
  }
}
