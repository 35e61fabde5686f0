package com.intellij.remote

import kotlinx.serialization.Serializable

/**
 * Connection settings stored with an SSH configuration on top of its address and credentials: the name of the
 * [com.intellij.ssh.SshBackendLibrary] that connects, or null for the default one.
 */
@Serializable
data class SshConnectionConfigPatch(var sshBackendLibrary: String? = null)
