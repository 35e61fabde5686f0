/*
 * Forwards its three arguments unchanged to the factory's default dispatcher, so it throws
 * whenever no usable extension answers.
 */
package com.intellij.ssh.impl.eel

import com.intellij.platform.eel.EelApi
import com.intellij.ssh.SessionConfig

/**
 * Obtains an [EelApi] for the SSH target described by [sessionConfig] through [SshEelApiFactory].
 */
internal suspend fun sshEelApi(sessionConfig: SessionConfig, addToPool: Boolean, overrideCache: Boolean): EelApi {
  return SshEelApiFactory.create(sessionConfig, addToPool, overrideCache)
}
