/*
 * Creates an IJent session over SSH: it picks the target from the session config or the
 * descriptor, obtains the exec-file and session-provider services, and lets an
 * SshDeployingStrategy deploy and start the session. If deployment throws, the strategy's
 * supervisor may supply its own failure, which is thrown instead of the original. On success the
 * supervisor is told that setup is finished. When supervision is enabled, the remote process id
 * and binary path are then passed to the supervisor's arm call, and the session is closed if that
 * step fails.
 */
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.daemon.connection.ssh.prompts.PlatformPromptInteraction
import com.intellij.platform.ijent.IjentExecFileProvider
import com.intellij.platform.ijent.IjentSession
import com.intellij.platform.ijent.ParentOfIjentScopes
import com.intellij.platform.ijent.spi.IjentSessionProvider
import com.intellij.platform.ijent.ssh.SshEelDescriptor
import com.intellij.platform.ijent.ssh.impl.AbstractIjentSshManager
import com.intellij.platform.ijent.ssh.toUhp
import com.intellij.ssh.SessionConfig
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import org.jetbrains.annotations.VisibleForTesting

internal class IjentOverJetBrainsDaemonManager : AbstractIjentSshManager() {
  companion object {
    const val REGISTRY_VALUE_LABEL: String = "jetbrainsd"
  }

  override val registryValueLabel: String = REGISTRY_VALUE_LABEL

  @VisibleForTesting
  interface PlatformPromptInteractionFactory {
    fun create(): PlatformPromptInteraction
  }

  override suspend fun createUnmanagedSession(
    scope: ParentOfIjentScopes,
    eelDescriptor: SshEelDescriptor,
    sessionConfig: SessionConfig?,
  ): IjentSession {
    // A non-null session config takes precedence, and the descriptor's uhp is used only when no
    // config is given.
    val uhp = sessionConfig?.toUhp() ?: eelDescriptor.uhp
    if (LOG.isTraceEnabled) {
      LOG.trace(
        "IJent SSH: stage=unmanaged-session-started, target=$uhp, parentActive=${scope.s.isActive}, hasSessionConfig=${sessionConfig != null}"
      )
    }
    val execFileProvider = serviceAsync<IjentExecFileProvider>()
    if (LOG.isTraceEnabled) {
      LOG.trace("IJent SSH: stage=exec-provider-ready, target=$uhp, type=${execFileProvider.javaClass.name}")
    }

    val deployer = SshDeployingStrategy(
      scope,
      uhp,
      eelDescriptor.osFamily,
      execFileProvider,
      sessionConfig,
    )
    if (LOG.isTraceEnabled) {
      LOG.trace("IJent SSH: stage=deployer-ready, target=$uhp, supervisionEnabled=${deployer.supervisionEnabled}")
    }

    val sessionProvider = serviceAsync<IjentSessionProvider>()
    if (LOG.isTraceEnabled) {
      LOG.trace("IJent SSH: stage=session-provider-ready, target=$uhp, type=${sessionProvider.javaClass.name}")
    }

    val ijentSession = try {
      deployer.createIjentSession(sessionProvider)
    } catch (e: Exception) {
      // Throws cancellation first if the coroutine was cancelled, so a cancelled setup is never
      // replaced by the supervisor's verdict.
      currentCoroutineContext().ensureActive()
      // If the supervisor has its own explanation of the failure, it replaces the original exception.
      val supervisionError = deployer.supervisor.setUpFailure() ?: throw e
      if (LOG.isDebugEnabled) {
        LOG.debug(
          "IJent SSH: stage=session-deploy-failed, target=$uhp, replaced by the supervisor's verdict: ${supervisionError.message}", e
        )
      }
      throw supervisionError
    }
    // Reached only after deployment succeeded, and always before arming, which runs only when
    // supervision is enabled.
    deployer.supervisor.setUpFinished()

    if (LOG.isTraceEnabled) {
      LOG.trace("IJent SSH: stage=session-deployed, target=$uhp")
    }
    if (deployer.supervisionEnabled) {
      try {
        if (LOG.isTraceEnabled) {
          LOG.trace("IJent SSH: stage=session-instance-requested, target=$uhp")
        }
        // Asking the session for its instance yields the remote process info, whose pid is what
        // the supervisor watches together with the remote binary path.
        val processInfo = ijentSession.getIjentInstance(eelDescriptor).ijentProcessInfo
        if (LOG.isTraceEnabled) {
          LOG.trace("IJent SSH: stage=supervision-arm-started, target=$uhp")
        }
        deployer.supervisor.arm(processInfo.remotePid.value, ijentSession.remotePathToBinary)
        if (LOG.isTraceEnabled) {
          LOG.trace("IJent SSH: stage=supervision-arm-returned, target=$uhp")
        }
      }
      catch (t: Throwable) {
        // Don't leak the deployed session when supervision could not be armed.
        try {
          ijentSession.close()
        }
        catch (closeFailure: Throwable) {
          // A close failure is attached to the original error rather than hiding it, so the caller
          // still sees why arming failed.
          t.addSuppressed(closeFailure)
        }
        throw t
      }
    }
    return ijentSession
  }
}

/*
 * Shared logger and SSH timeouts for the daemon-based IJent manager.
 */
internal val LOG = logger<IjentOverJetBrainsDaemonManager>()

/**
 * Milliseconds from a system property; missing or non-numeric values give 30 seconds.
 */
internal val SSH_SHELL_INITIALIZATION_TIMEOUT = (System.getProperty("ijent.shell.initialization.timeout")?.toLongOrNull() ?: 30_000).milliseconds

internal val DEFAULT_SSH_CONNECT_TIMEOUT = 10.seconds
