// Stand-in for the IDE platform: a tool window of a project (here, a window of the Services view).
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

class ToolWindow(val id: String, val project: Project)
