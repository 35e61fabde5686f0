/*
 * Checks how IjentSshManager picks a backend for each descriptor. setUp replaces the extension
 * point with two backends, other first and daemon second, and tearDown undoes that and clears the
 * ijent.ssh.backend property. Each backend reports the descriptors it has served.
 */
package com.intellij.platform.ijent.ssh

import com.intellij.openapi.util.Disposer
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.ijent.ParentOfIjentScopes
import com.intellij.platform.ijent.ssh.daemon.IjentOverJetBrainsDaemonManager
import com.intellij.platform.ijent.ssh.impl.AbstractIjentSshManager
import com.intellij.ssh.SessionConfig
import com.intellij.testFramework.ExtensionTestUtil
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class IjentSshManagerTest {
  private val disposable = Disposer.newDisposable()
  private val daemon = IjentOverJetBrainsDaemonManager()
  /**
   * Creates sessions through daemon but keeps its own label and its own known descriptors, so the
   * two backends differ only in which one was chosen.
   */
  private val other = object : AbstractIjentSshManager() {
    override val registryValueLabel = "other"
    override suspend fun createUnmanagedSession(scope: ParentOfIjentScopes, eelDescriptor: SshEelDescriptor, sessionConfig: SessionConfig?) =
      daemon.createUnmanagedSession(scope, eelDescriptor, sessionConfig)
  }

  private fun descriptor(host: String) = SshEelDescriptor(EelOsFamily.Posix, UserHostPort("alice", host, 22))

  @BeforeEach
  fun setUp() = ExtensionTestUtil.maskExtensions(IjentSshManager.EP_NAME, listOf(other, daemon), disposable)

  @AfterEach
  fun tearDown() {
    System.clearProperty("ijent.ssh.backend")
    Disposer.dispose(disposable)
  }

  @Test
  fun `the registry key picks the backend, an empty key the first one, and a backend with a session keeps it`() = runBlocking {
    // Host a goes to the backend labelled jetbrainsd, and b goes to the first registered backend
    // because the key is empty. Asking for a again stays with daemon, since daemon already holds a
    // session for it.
    System.setProperty("ijent.ssh.backend", "jetbrainsd")
    IjentSshManager.getOrCreate(descriptor("a"))
    System.setProperty("ijent.ssh.backend", "")
    IjentSshManager.getOrCreate(descriptor("b"))
    IjentSshManager.getOrCreate(descriptor("a"))
    assertEquals(listOf(descriptor("a")), daemon.getKnownDescriptors())
    assertEquals(listOf(descriptor("b")), other.getKnownDescriptors())
  }
}
