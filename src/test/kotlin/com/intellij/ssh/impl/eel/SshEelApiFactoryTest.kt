/*
 * Tests sshEelApi, which gets an EEL API for an SSH session config through the registered
 * SshEelApiFactory. The resulting descriptor is built from the config's user, host and port. With
 * the extension point masked to an empty list, the call fails with a fixed message.
 */
package com.intellij.ssh.impl.eel

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.ijent.ssh.IjentSshManager
import com.intellij.platform.ijent.ssh.SshEelDescriptor
import com.intellij.platform.ijent.ssh.UserHostPort
import com.intellij.ssh.SessionConfig
import com.intellij.testFramework.ExtensionTestUtil
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SshEelApiFactoryTest {
  private val sessionConfig = SessionConfig("build-host.example", 2222, "alice")
  private val disposable = Disposer.newDisposable()

  @AfterEach
  fun tearDown() {
    Disposer.dispose(disposable)
    // Disposing first restores the factory that the second test masks. Closing the sessions then
    // ends what the pooled requests opened.
    IjentSshManager.closeActiveSessions()
  }

  @Test
  fun `the registered factory gives the API of the SSH target, the same one on the second request`() = runBlocking {
    val api = sshEelApi(sessionConfig, addToPool = true, overrideCache = false)
    assertEquals(SshEelDescriptor(EelOsFamily.Posix, UserHostPort("alice", "build-host.example", 2222)), api.descriptor)
    // A second request for the same config, made directly through the factory, returns the very
    // same instance.
    assertSame(api, SshEelApiFactory.create(sessionConfig, addToPool = true, overrideCache = false))
  }

  @Test
  fun `with no factory registered the request fails with its own message`() {
    ExtensionTestUtil.maskExtensions(ExtensionPointName.create<SshEelApiFactory>("com.intellij.ssh.eel.api.factory"), emptyList(), disposable)
    // runBlocking inside assertThrows makes the suspending call's exception surface on this
    // thread.
    val e = assertThrows<IllegalStateException> { runBlocking { sshEelApi(sessionConfig, addToPool = true, overrideCache = false) } }
    assertEquals("IJent-over-SSHJ SSH backend is not available: intellij.platform.ijent.ssh is not loaded", e.message)
  }
}
