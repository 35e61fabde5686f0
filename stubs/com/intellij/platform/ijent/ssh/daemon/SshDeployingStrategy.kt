// Stand-in for the IDE platform: the strategy that deploys the remote-execution agent to an SSH host and
// starts its session, and the supervisor that watches the agent's process there. The agent is not here:
// nothing is copied to the host and the session is started in this process, so there is no remote process
// to supervise.
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.ijent.IjentExecFileProvider
import com.intellij.platform.ijent.IjentSession
import com.intellij.platform.ijent.ParentOfIjentScopes
import com.intellij.platform.ijent.spi.IjentSessionProvider
import com.intellij.platform.ijent.ssh.UserHostPort
import com.intellij.ssh.SessionConfig

internal class SshDeployingStrategy(
  private val scope: ParentOfIjentScopes,
  uhp: UserHostPort,
  private val osFamily: EelOsFamily,
  execFileProvider: IjentExecFileProvider,
  private val sessionConfig: SessionConfig?,
) {
  /** Whether the agent's remote process is supervised; there is none. */
  val supervisionEnabled: Boolean = false

  val supervisor: Supervisor = Supervisor()

  suspend fun createIjentSession(sessionProvider: IjentSessionProvider): IjentSession =
    sessionProvider.connect(scope, osFamily, sessionConfig)

  class Supervisor {
    /** The failure the supervisor saw while the session was set up; with no remote process it sees none. */
    fun setUpFailure(): Throwable? = null

    fun setUpFinished() = Unit

    fun arm(remotePid: Long, remotePathToBinary: String?): Unit =
      throw UnsupportedOperationException("No remote agent process $remotePid ($remotePathToBinary) to supervise")
  }
}
