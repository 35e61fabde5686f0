package com.intellij.platform.ijent.ssh

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily
import com.intellij.ssh.SessionConfig
import org.jetbrains.annotations.ApiStatus

/**
 * Describes a remote machine reached over SSH: its OS family and where to log in.
 * Descriptors with the same OS family and [uhp] are equal, so they share one IJent session.
 */
@ApiStatus.Internal
data class SshEelDescriptor(val osFamily: EelOsFamily, val uhp: UserHostPort) : EelDescriptor

/**
 * The user, host and port of an SSH target.
 */
@ApiStatus.Internal
data class UserHostPort(val user: String, val host: String, val port: Int?)

/**
 * The target of this SSH session configuration.
 */
@ApiStatus.Internal
fun SessionConfig.toUhp(): UserHostPort = UserHostPort(user, host, port)
