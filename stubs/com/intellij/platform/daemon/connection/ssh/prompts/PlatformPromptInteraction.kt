// Stand-in for the IDE platform: answers the prompts of an SSH connection (passwords, host keys).
package com.intellij.platform.daemon.connection.ssh.prompts

interface PlatformPromptInteraction
