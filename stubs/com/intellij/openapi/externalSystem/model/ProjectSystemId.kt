// Stand-in for the IDE platform: the id of an external system (a build tool, or the thin client's runs).
package com.intellij.openapi.externalSystem.model

data class ProjectSystemId(val id: String)
