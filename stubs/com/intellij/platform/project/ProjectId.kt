// Stand-in for the IDE platform: a serializable id of an open project.
package com.intellij.platform.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import kotlinx.serialization.Serializable

@Serializable
data class ProjectId(val value: String)

fun Project.projectId(): ProjectId = id

fun ProjectId.findProjectOrNull(): Project? = ProjectManager.openProjects.firstOrNull { it.id == this }

@JvmName("findProjectOrNullById")
fun findProjectOrNull(projectId: ProjectId): Project? = projectId.findProjectOrNull()
