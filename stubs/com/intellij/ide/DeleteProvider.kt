// Stand-in for the IDE platform: deletes what is selected, asked through the Delete key.
package com.intellij.ide

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext

interface DeleteProvider {
  fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  fun deleteElement(dataContext: DataContext)

  fun canDeleteElement(dataContext: DataContext): Boolean
}
