/*
 * Tells a frontend (JetBrains Client) IDE from a backend or monolith IDE; the two checks are exact
 * opposites.
 */
package com.intellij.docker.splitApi

import com.intellij.util.PlatformUtils

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun isDockerPluginInFrontendIde() = PlatformUtils.isJetBrainsClient()

@ApiStatus.Internal
fun isDockerPluginInBackendOrMonolithIde() = !isDockerPluginInFrontendIde()
