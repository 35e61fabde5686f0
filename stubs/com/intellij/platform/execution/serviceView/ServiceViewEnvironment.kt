// Stand-in for the IDE platform: whether this IDE shows the Services view (always, here).
package com.intellij.platform.execution.serviceView

fun shouldEnableServicesViewInCurrentEnvironment(): Boolean = true
