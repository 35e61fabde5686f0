package com.intellij.platform.ijent.ssh.impl

import com.intellij.platform.ijent.IjentSession
import com.intellij.platform.ijent.ssh.SshEelDescriptor
import com.intellij.ssh.SessionConfig
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Gets or creates the ijent session for [eelDescriptor] using [sessionConfig], switching to [provisioningProgress] while doing so.
 */
internal suspend fun AbstractIjentSshManager.getOrCreateSession(
  provisioningProgress: CoroutineContext,
  eelDescriptor: SshEelDescriptor,
  sessionConfig: SessionConfig,
): IjentSession = withContext(provisioningProgress) { getOrCreateSession(eelDescriptor, sessionConfig, this) }
