/*
 * Contract for a Swing tab host whose tabs are rebuilt and selected by name.
 */
package com.intellij.docker.view.details

import javax.swing.JComponent

public interface DockerTabManagerInterface {
  public fun refreshTabs()
  public fun selectTab(tabName: String)
  public fun getComponent(): JComponent
}
