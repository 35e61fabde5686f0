/*
 * Turns an SSH session configuration into an EelApi by handing it to the single registered
 * extension. The companion object serves as both the default factory and the dispatcher that
 * callers reach through SshEelApiFactory.create, and it throws rather than returning null.
 */
package com.intellij.ssh.impl.eel

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.eel.EelApi
import com.intellij.ssh.SessionConfig
import org.jetbrains.annotations.ApiStatus

/**
 * Builds an [EelApi] over an SSH connection. The IJent-over-SSHJ implementation in
 * `intellij.platform.ijent.ssh` registers itself under [EP_NAME]; without it the default
 * implementation fails fast.
 */
@ApiStatus.Internal
interface SshEelApiFactory {
  suspend fun create(
    sessionConfig: SessionConfig,
    addToPool: Boolean,
    overrideCache: Boolean,
  ): EelApi?

  companion object Default : SshEelApiFactory {
    private val EP_NAME: ExtensionPointName<SshEelApiFactory> = ExtensionPointName.create("com.intellij.ssh.eel.api.factory")

    override suspend fun create(
      sessionConfig: SessionConfig,
      addToPool: Boolean,
      overrideCache: Boolean,
    ): EelApi {
      // singleOrNull gives null when nothing is registered or when two or more are, so duplicate
      // registrations also end in the error below.
      val implementation = EP_NAME.extensionList.singleOrNull()
      if (implementation != null) {
        val api = implementation.create(sessionConfig, addToPool, overrideCache)
        if (api != null) return api
      }

      // error throws IllegalStateException, which lets the default declare a non-null EelApi.
      error(
        "IJent-over-SSHJ SSH backend is not available: intellij.platform.ijent.ssh is not loaded"
      )
    }
  }
}
