// Stand-in for the IDE platform: the base of the IJent+SSH backends. It keeps the sessions that the
// backend's createUnmanagedSession makes, one per descriptor, in a scope of the application.
package com.intellij.platform.ijent.ssh.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.ijent.IjentSession
import com.intellij.platform.ijent.ParentOfIjentScopes
import com.intellij.platform.ijent.ssh.IjentSshManager
import com.intellij.platform.ijent.ssh.SshEelDescriptor
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ssh.SessionConfig
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class AbstractIjentSshManager : IjentSshManager {
  private val scope = ParentOfIjentScopes(ApplicationManager.getApplication().coroutineScope.childScope(javaClass.name))
  private val sessions = ConcurrentHashMap<SshEelDescriptor, IjentSession>()
  private val mutex = Mutex()

  /** The pooled session of [eelDescriptor], unless [overrideCache]; a new one joins the pool if [addToPool]. */
  override suspend fun getOrCreateSession(
    eelDescriptor: SshEelDescriptor,
    sessionConfig: SessionConfig?,
    addToPool: Boolean,
    overrideCache: Boolean,
  ): IjentSession = mutex.withLock {
    sessions[eelDescriptor]?.takeUnless { overrideCache }
    ?: createUnmanagedSession(scope, eelDescriptor, sessionConfig).also { if (addToPool) sessions[eelDescriptor] = it }
  }

  override fun isInitialized(eelDescriptor: SshEelDescriptor): Boolean = sessions.containsKey(eelDescriptor)

  override fun getKnownDescriptors(): Collection<SshEelDescriptor> = sessions.keys.toList()

  override fun closeActiveSessions() {
    sessions.values.forEach(IjentSession::close)
    sessions.clear()
  }
}
