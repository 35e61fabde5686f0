package com.intellij.docker.example

import com.intellij.platform.ijent.ssh.IjentSshManager
import com.intellij.platform.ijent.ssh.SshEelDescriptor
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.impl.eel.sshEelApi
import kotlinx.coroutines.runBlocking

/**
 * Remote execution over SSH, as other IDE parts ask for it: the API for `HOST PORT USER`, asked for twice.
 */
fun runSshEel(args: List<String>): Unit = runBlocking {
  val (host, port, user) = args
  val sessionConfig = SessionConfig(host, port.toInt(), user)
  val api = sshEelApi(sessionConfig, addToPool = true, overrideCache = false)
  val descriptor = api.descriptor as SshEelDescriptor
  val backend = IjentSshManager.EP_NAME.extensionList.single { it.isInitialized(descriptor) }
  println("EelApi: $api, made by the backend '${backend.registryValueLabel}'")
  println("Second request served from the cache: ${sshEelApi(sessionConfig, addToPool = true, overrideCache = false) === api}")
}
