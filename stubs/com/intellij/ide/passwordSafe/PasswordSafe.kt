// Stand-in for the IDE platform: the password safe, kept in memory only (until the program ends).
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe {
  private val passwords = ConcurrentHashMap<CredentialAttributes, String>()

  val isMemoryOnly: Boolean
    get() = true

  fun getPassword(attributes: CredentialAttributes): String? = passwords[attributes]

  fun setPassword(attributes: CredentialAttributes, password: String?) {
    if (password == null) passwords.remove(attributes) else passwords[attributes] = password
  }

  companion object {
    @JvmStatic
    fun getInstance(): PasswordSafe = service()
  }
}
