/*
 * Builds an EelApi for an SSH session by wrapping its config and OS family in a descriptor and
 * asking IjentSshManager for an existing or new instance.
 * The OS family is POSIX: the factory's interface gives no family to pass, and an SSH server is
 * taken to offer a POSIX shell.
 */
package com.intellij.platform.ijent.ssh.impl

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.ijent.ssh.IjentSshManager
import com.intellij.platform.ijent.ssh.SshEelDescriptor
import com.intellij.platform.ijent.ssh.toUhp
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.impl.eel.SshEelApiFactory

class PlatformSshEelApiFactory : SshEelApiFactory {
  override suspend fun create(
    sessionConfig: SessionConfig, addToPool: Boolean, overrideCache: Boolean,
  ): EelApi {
    val descriptor = SshEelDescriptor(EelOsFamily.Posix, sessionConfig.toUhp())
    // The pool and cache flags pass through unchanged to getOrCreate.
    return IjentSshManager.getOrCreate(descriptor, sessionConfig, addToPool, overrideCache)
  }
}
