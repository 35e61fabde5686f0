// Stand-in for the IDE platform: what an input dialog accepts, and why it refuses the rest.
package com.intellij.openapi.ui

interface InputValidator {
  fun checkInput(inputString: String): Boolean

  fun canClose(inputString: String): Boolean
}

interface InputValidatorEx : InputValidator {
  fun getErrorText(inputString: String): String?
}
