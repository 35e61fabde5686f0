/*
 * Decides how the SSH prompts of a supervised session are answered, handling some itself and
 * passing the rest to a delegate prompt interaction. Host fingerprints are accepted outright under
 * a promiscuous verifier. Password prompts get the provider's password until that password is
 * rejected. handlePrompt and handleError share two pieces of state: the ids of prompts answered
 * with that password, and a flag set when one of those ids comes back with an authentication
 * error. Once the flag is set, every later password prompt reaches the delegate.
 */
package com.intellij.platform.ijent.ssh.daemon

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.daemon.connection.ssh.prompts.DaemonSshPromptConnectionInfo
import com.intellij.platform.daemon.connection.ssh.prompts.PlatformPromptInteraction
import com.intellij.platform.daemon.connection.ssh.prompts.buildAuthAnswer
import com.intellij.ssh.PromiscuousSshHostKeyVerifier
import com.intellij.ssh.SessionConfig
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptAnswer
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptError
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptRequest
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap

/**
 * Wraps a [PlatformPromptInteraction] for a supervised SSH session.
 *
 * Password prompts are answered with the password given by [sessionConfig] without asking the user,
 * until an authentication error is reported for a prompt answered this way ([handleError]); after that,
 * password prompts go to [delegate].
 *
 * Fingerprint prompts are accepted at once when the host key verifier is promiscuous. If the user rejects
 * a fingerprint, [onAuthCancelled] is invoked.
 */
@ApiStatus.Internal
@VisibleForTesting
internal class SupervisedSshPromptRules(
  private val onAuthCancelled: () -> Unit,
  private val sessionConfig: SessionConfig? = null,
  private val delegate: PlatformPromptInteraction =
    ApplicationManager.getApplication().getService(IjentOverJetBrainsDaemonManager.PlatformPromptInteractionFactory::class.java)
    ?.create()
    ?: throw RuntimeException("Cannot find service ${IjentOverJetBrainsDaemonManager.PlatformPromptInteractionFactory::class.java.name} " +
             "(classloader=${IjentOverJetBrainsDaemonManager.PlatformPromptInteractionFactory::class.java.classLoader}, " +
             "client=${ClientId.currentOrNull})"),
) : PlatformPromptInteraction {

  /**
   * Only ever changes from false to true, in handleError, and is never reset, so once set it holds
   * for the life of this instance.
   */
  @Volatile private var providedPasswordRejected: Boolean = false
  /**
   * Ids are only added, never removed; handleError checks membership here to tell whether an auth
   * error concerns an automatically answered prompt.
   */
  private val promptsAnsweredWithProvidedPassword: MutableSet<String> = ConcurrentHashMap.newKeySet()

  override suspend fun handlePrompt(
    sshConnectionInfo: DaemonSshPromptConnectionInfo,
    prompt: PromptRequest,
    mandatoryCredentialsStorage: Boolean,
  ): PromptAnswer? {
    if (prompt is PromptRequest.FingerprintPrompt &&
        sessionConfig?.connectionConfig?.hostKeyVerifier is PromiscuousSshHostKeyVerifier) {
      // A promiscuous verifier accepts any host key, so the fingerprint is accepted without a prompt.
      return PromptAnswer.FingerprintAnswer(true)
    }
    if (prompt is PromptRequest.PasswordPrompt && !providedPasswordRejected) {
      // A missing config, provider or password skips this branch, so the prompt falls through to
      // the delegate.
      providedPassword()?.let {
        // The id is recorded before the answer is returned, so a later AuthError for this prompt
        // can be matched.
        promptsAnsweredWithProvidedPassword.add(prompt.promptId)
        return buildAuthAnswer(it)
      }
    }
    val answer = delegate.handlePrompt(sshConnectionInfo, prompt, mandatoryCredentialsStorage)
    if (prompt is PromptRequest.FingerprintPrompt && answer == PromptAnswer.FingerprintAnswer(false)) {
      // The user rejected the host fingerprint: the authentication is cancelled.
      onAuthCancelled()
    }
    return answer
  }

  override suspend fun handleError(
    sshConnectionInfo: DaemonSshPromptConnectionInfo,
    error: PromptError,
  ) {
    // An AuthError carrying id p1 sets the flag only if p1 was answered with the provided
    // password; errors on prompts the user answered leave it as it is.
    if (error is PromptError.AuthError && error.promptId in promptsAnsweredWithProvidedPassword) {
      providedPasswordRejected = true
    }
    // Every error is still forwarded, including one that has just set the flag.
    delegate.handleError(sshConnectionInfo, error)
  }

  /**
   * The password that the password provider of [sessionConfig] gives without prompting.
   * `null` means that the prompt has to be shown.
   */
  private fun providedPassword(): String? = sessionConfig?.sshPasswordProvider?.getUnixPasswordWithoutPrompt()
}
