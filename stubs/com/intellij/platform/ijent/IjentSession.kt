// Stand-in for the IDE platform: the remote-execution agent (IJent), its sessions and its services. The
// agent is not here: a session is started in this process, lives in its own scope under the parent's,
// and carries the OS family and the SSH config it was started for.
package com.intellij.platform.ijent

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily
import com.intellij.ssh.SessionConfig
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** The scope under which agent sessions are started. */
class ParentOfIjentScopes(val s: CoroutineScope)

class IjentSession(private val scope: CoroutineScope, val osFamily: EelOsFamily, val sessionConfig: SessionConfig?) {
  private val instances = ConcurrentHashMap<EelDescriptor, IjentApi>()

  /** Where the agent's binary was put on the host; the stand-in puts none. */
  val remotePathToBinary: String? = null

  /** The session's API for [descriptor], made once. */
  fun getIjentInstance(descriptor: EelDescriptor): IjentApi = instances.getOrPut(descriptor) { IjentApi(descriptor, this) }

  fun close() = scope.cancel()

  override fun toString(): String = "IjentSession($osFamily, $sessionConfig)"
}

/** The agent's API for one descriptor; the agent's process is this one. */
class IjentApi(override val descriptor: EelDescriptor, val session: IjentSession) : EelApi {
  val ijentProcessInfo: IjentProcessInfo = IjentProcessInfo(IjentProcessInfo.Pid(ProcessHandle.current().pid()))

  override fun toString(): String = "IjentApi($descriptor, $session)"
}

class IjentProcessInfo(val remotePid: Pid) {
  class Pid(val value: Long)
}

/** The service that gives the agent's binary for a target; the stand-in deploys no binary, so it has none. */
class IjentExecFileProvider
