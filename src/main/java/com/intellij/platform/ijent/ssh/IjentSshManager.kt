/*
 * Declares the SSH backend abstraction that connects to a remote machine and runs ijent, plus a
 * companion object that forwards every call to backends registered under the extension point.
 * Queries such as isInitialized, getKnownDescriptors and closeActiveSessions go to every backend.
 * getOrCreateSession prefers a backend already initialized for the descriptor, so a running
 * session keeps being reused. Otherwise, and always for createUnmanagedSession,
 * getDefaultInternalMgr picks a backend from the registry. The only shared state is
 * mayLogBackends, which limits the backend-choice log messages to the first selection.
 */
package com.intellij.platform.ijent.ssh

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.eel.EelApi
import com.intellij.platform.ijent.IjentSession
import com.intellij.platform.ijent.ParentOfIjentScopes
import com.intellij.ssh.SessionConfig
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

/**
 * Provides the interface to establish connections via SSH.
 *
 * Alternative implementations are provided as extensions of [Default.EP_NAME].
 */
@ApiStatus.Internal
@InternalSshEelApi
interface IjentSshManager {
  /**
   * The label of this backend, matched against the value of the `ijent.ssh.backend` registry key.
   */
  @get:ApiStatus.OverrideOnly
  val registryValueLabel: String

  /**
   * Connects to a remote machine and starts `ijent`.
   */
  suspend fun getOrCreateSession(
    eelDescriptor: SshEelDescriptor,
    sessionConfig: SessionConfig? = null,
    addToPool: Boolean,
    overrideCache: Boolean,
  ): IjentSession

  /**
   * Similar to [getOrCreateSession], but starts a new [IjentSession] in the given [scope]
   * instead of returning a cached one.
   */
  suspend fun createUnmanagedSession(
    scope: ParentOfIjentScopes,
    eelDescriptor: SshEelDescriptor,
    sessionConfig: SessionConfig? = null,
  ): IjentSession

  /**
   * Returns the [EelApi] of the session obtained via [getOrCreateSession].
   */
  suspend fun getOrCreate(
    eelDescriptor: SshEelDescriptor,
    sessionConfig: SessionConfig? = null,
    addToPool: Boolean = true,
    overrideCache: Boolean = false,
  ): EelApi =
    getOrCreateSession(eelDescriptor, sessionConfig, addToPool, overrideCache).getIjentInstance(eelDescriptor)

  /**
   * Checks whether there is currently an active IJent instance running on the given remote host.
   */
  fun isInitialized(eelDescriptor: SshEelDescriptor): Boolean

  /**
   * Returns an enumeration of all known [SshEelDescriptor], no matter whether they are valid or not.
   */
  fun getKnownDescriptors(): Collection<SshEelDescriptor>

  /**
   * For testing only.
   *
   * Closes all running sessions.
   */
  @TestOnly
  fun closeActiveSessions(): Unit = Unit

  /** Proxy object for all alternative [IjentSshManager]s. */
  companion object Default : IjentSshManager {
    /**
     * Extension point with the available IJent+SSH backends.
     */
    val EP_NAME: ExtensionPointName<IjentSshManager> = ExtensionPointName.create("com.intellij.ijent.ssh.backend")

    /**
     * Written by whichever thread calls getDefaultInternalMgr and read by the others, so it is
     * volatile.
     */
    @Volatile
    private var mayLogBackends: Boolean = true

    /**
     * The companion has no backend label of its own, so reading it through the proxy always
     * throws.
     */
    override val registryValueLabel: String
      get() = throw UnsupportedOperationException(
        "IjentSshManager.registryValueLabel is SPI but not API. If you see this string, it's a bug. Someone used the field incorrectly."
      )

    override suspend fun getOrCreateSession(
      eelDescriptor: SshEelDescriptor,
      sessionConfig: SessionConfig?,
      addToPool: Boolean,
      overrideCache: Boolean,
    ): IjentSession {
      // TODO Maybe design a better API for answering the question "which IJent ./getOrCreate ./isInitialized uses".
      for (internalMgr in EP_NAME.extensionList) {
        // Backends are checked in extension order, and the first one that already has an instance
        // for the descriptor wins over the registry choice. For example, with backends A and B,
        // where B is running for the host and the registry names A, B is used.
        if (internalMgr.isInitialized(eelDescriptor)) {
          return internalMgr.getOrCreateSession(eelDescriptor, sessionConfig, addToPool, overrideCache)
        }
      }

      // No backend has an instance yet, so the registry-selected backend creates the session.
      return getDefaultInternalMgr().getOrCreateSession(eelDescriptor, sessionConfig, addToPool, overrideCache)
    }

    /**
     * Always uses the default backend, even when another backend already runs ijent for the same
     * descriptor.
     */
    override suspend fun createUnmanagedSession(
      scope: ParentOfIjentScopes,
      eelDescriptor: SshEelDescriptor,
      sessionConfig: SessionConfig?,
    ): IjentSession = getDefaultInternalMgr().createUnmanagedSession(scope, eelDescriptor, sessionConfig)

    override fun isInitialized(eelDescriptor: SshEelDescriptor): Boolean =
      EP_NAME.extensionList.any { it.isInitialized(eelDescriptor) }

    /**
     * The LinkedHashSet drops descriptors reported by more than one backend and keeps the
     * first-seen order.
     */
    override fun getKnownDescriptors(): Collection<SshEelDescriptor> =
      EP_NAME.extensionList.flatMapTo(LinkedHashSet(), IjentSshManager::getKnownDescriptors)

    @TestOnly
    override fun closeActiveSessions() {
      for (internalMgr in EP_NAME.extensionList) {
        internalMgr.closeActiveSessions()
      }
    }

    /**
     * Runs on every default-backend call, so a registry change takes effect on the next call.
     */
    private fun getDefaultInternalMgr(): IjentSshManager {
      try {
        val extensions = EP_NAME.extensionList
        val backendRegistryValue = Registry.get("ijent.ssh.backend")
        // This may be null when the bundle has no value. Because labels are non-null Strings, a
        // null entry never matches and only produces a warning.
        val defaultBackendLabel = Registry.getInstance().getBundleValueOrNull(backendRegistryValue.key)

        /** The first key is the preference, the second key is the default value. */
        val desiredBackends = linkedSetOf(backendRegistryValue.asString(), defaultBackendLabel)

        // The linked set keeps the configured value first and the bundled default second. When the
        // two are equal, the set holds one entry, so the lookup and its warning happen once.
        for (backendLabel in desiredBackends) {
          val selectedBackend = extensions.firstOrNull { it.registryValueLabel == backendLabel }
          if (selectedBackend != null) {
            return selectedBackend
          }

          if (mayLogBackends) {
            Logger.getInstance(IjentSshManager::class.java).warn("The IJent+SSH backend '$backendLabel' is not available")
          }
        }

        // Not a single desired backend is available, so fall back to the first one.

        val anyBackend = extensions.first()
        // first() above throws NoSuchElementException when no backend is registered, so this line
        // is reached only with at least one backend.
        if (mayLogBackends) {
          Logger.getInstance(IjentSshManager::class.java).info("Will use IJent+SSH backend '${anyBackend.registryValueLabel}' ($anyBackend)")
        }
        // The finally block runs after this return, and also after any exception thrown above, so
        // the flag is cleared either way.
        return anyBackend
      }
      finally {
        // The backend choice is logged only on the first call.
        mayLogBackends = false
      }
    }
  }
}
