// Stand-in for the IDE platform: in tests, answers dialogs in place of a user (headless runs show none).
package com.intellij.openapi.ui

object TestDialogManager {
  /** Answers yes/no questions with Messages.YES or NO, given the message. */
  @Volatile
  var testDialog: ((String) -> Int)? = null

  /** Fills a dialog's content panel and answers true for OK. */
  @Volatile
  var testDialogWrapper: ((DialogWrapper) -> Boolean)? = null
}
