// Stand-in for the IDE platform: where an action event comes from.
package com.intellij.openapi.actionSystem

enum class ActionUiKind { NONE }
