package com.intellij.ssh

/**
 * The configuration of an SSH session: the host and port to connect to and the user to log in as.
 */
data class SessionConfig(val host: String, val port: Int, val user: String)
