/*
 * Turns a Space connection state into the status text shown to the user. presentableText maps each
 * connection state to a bundle message, and for Activation picks one by the workspace status;
 * Failed shows its own errorDescription instead. textProgressSecondsPassed builds the activation
 * progress from the current progress value, using either that plain text or a countdown to the
 * estimated finish, which becomes an overtime count once the estimate has passed.
 */
package com.intellij.spaceport.gateway.web.flow.v2

import circlet.rd.api.RdWorkspaceState
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Returns a copy of the current progress value with new status text. The remaining time comes from
 * the wall clock at the moment of the call, so callers must call it again to refresh the
 * countdown.
 */
fun SpaceConnectionState.Activation.textProgressSecondsPassed(): SpaceConnectionState.Activation.ActivationProgress {
    return activationProgress.value.let { progress ->
        if (progress.eta == null) {
            // Without an eta there is nothing to count down, so the plain state text is used.
            progress.copy(presentableText())
        }
        else {
            val timePassed = (System.currentTimeMillis() - progress.startedAt).milliseconds
            // Remaining estimate is eta minus time elapsed since startedAt. For example, an eta of
            // 90s started 30.4s ago leaves 59.6s, shown as 59s.
            val remaining = progress.eta - timePassed
            // truncated to whole seconds for display
            val estimateInSeconds = (remaining.inWholeSeconds).seconds

            // inWholeSeconds truncates toward zero, so any remainder under one second becomes 0
            // and takes the overtime branch, showing 0. For example, an eta of 60s after 75.2s
            // gives -15.2s, then -15s, and the overtime text shows 15s.
            if (estimateInSeconds > 0.seconds) {
                progress.copy(SpaceportGatewayBundle.message("connections.status.activating.estimate", estimateInSeconds))
            }
            else {
                // Negating turns the overrun into a positive duration for the message.
                progress.copy(SpaceportGatewayBundle.message("connections.status.activating.overtime", -1 * estimateInSeconds))
            }
        }
    }
}

fun connectingToSpace(): String {
    return SpaceportGatewayBundle.message("connections.status.connecting.to.space")
}

fun SpaceConnectionState.presentableText(): String {
    return when (val state = this@presentableText) {
        is SpaceConnectionState.Authorising -> SpaceportGatewayBundle.message("connections.status.connecting.to.space")
        is SpaceConnectionState.AuthorisationFailed -> SpaceportGatewayBundle.message("connections.status.connecting.to.space.failed")
        is SpaceConnectionState.Connecting -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.connecting.to.dev.env")
        is SpaceConnectionState.Connected -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.connecting.to.jetbrains.client")
        is SpaceConnectionState.Disconnected -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.disconnected")
        is SpaceConnectionState.ActivationFailed -> SpaceportGatewayBundle.message("connections.status.dev.env.activation.failed")
        is SpaceConnectionState.Failed -> state.errorDescription
        is SpaceConnectionState.Activation -> {
            // Workspace statuses not listed below fall through to a generic waiting message.
            when (state.workspaceStatus) {
                RdWorkspaceState.Initializing -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.initializing.dev.env")
                RdWorkspaceState.Active -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.dev.env.is.active.starting.jetbrains.client")
                RdWorkspaceState.Activating -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.activating.dev.env")
                RdWorkspaceState.Created -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.dev.env.is.created.waiting.for.active.state")
                RdWorkspaceState.Hibernated -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.dev.env.hibernated.activating")
                RdWorkspaceState.Hibernating -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.hibernating.dev.env")
                RdWorkspaceState.Restarting -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.restarting.dev.env")
                RdWorkspaceState.Deleting -> SpaceportGatewayBundle.message("connections.status.dev.env.state.deleting")
                RdWorkspaceState.Deleted -> SpaceportGatewayBundle.message("connections.status.dev.env.state.deleted")
                RdWorkspaceState.Failed -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.dev.env.failed.restarting")
                RdWorkspaceState.FailedToStart -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.dev.env.failed.to.start.restarting")
                else -> SpaceportGatewayBundle.message("dev.env.open.in.ide.status.waiting.for.dev.env")
            }
        }
    }
}
