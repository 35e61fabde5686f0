/*
 * Sends the chosen problem's uid and fix index to the Toolbox side as a ProblemFixExecute message,
 * traced in its own span that is current only while sending, marked as an error on ordinary
 * failures and always ended.
 */
package com.intellij.station.frontend.split

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.station.comms.common.api.TypedWebsocketClient
import com.intellij.station.comms.common.services.remoteDev.ClientToToolboxMessage
import com.intellij.station.comms.common.services.remoteDev.ToolboxToClientMessage

import io.opentelemetry.api.trace.StatusCode

import kotlin.use

internal suspend fun ToolboxLinkHandler.requestProblemFix(
  pair: Pair<ToolboxToClientMessage.ProblemReport, Int>,
  ws: TypedWebsocketClient<ToolboxToClientMessage, ClientToToolboxMessage>
) {
  val (problem, fixIndex) = pair
  // The index goes straight into actionsWithFallback, so an out-of-range fixIndex throws here,
  // before any span is started or message sent.
  logger.info("Requesting fix execution: ${problem.uid} - ${problem.actionsWithFallback[fixIndex]}")


  val span = TelemetryManager.getTracer(STATION_FLOW).spanBuilder("rdct.station.LinkHandler.requested.problem.fix").startSpan()
  try {
    try {
      span.makeCurrent().use {
        ws.send(ClientToToolboxMessage.ProblemFixExecute(problem.uid, fixIndex))
      }
    }
    catch (t: Throwable) {
      rethrowControlFlowException(t)
      span.setStatus(StatusCode.ERROR)
      throw t
    }
  }
  finally {
    span.end()
  }
}
