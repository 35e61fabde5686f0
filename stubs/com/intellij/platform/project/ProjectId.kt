// Stand-in for the IDE platform: a serializable id of an open project.
package com.intellij.platform.project

import kotlinx.serialization.Serializable

@Serializable
data class ProjectId(val value: String)
