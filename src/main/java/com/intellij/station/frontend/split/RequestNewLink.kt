/*
 * Asks the Toolbox side over the typed websocket to refresh the link, tracing the send in a span
 * under the STATION_FLOW tracer that is current only while sending and always ended.
 */
package com.intellij.station.frontend.split

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.station.comms.common.api.TypedWebsocketClient
import com.intellij.station.comms.common.services.remoteDev.ClientToToolboxMessage
import com.intellij.station.comms.common.services.remoteDev.ToolboxToClientMessage

import io.opentelemetry.api.trace.StatusCode

import kotlin.use

internal suspend fun ToolboxLinkHandler.requestNewLink(ws: TypedWebsocketClient<ToolboxToClientMessage, ClientToToolboxMessage>) {
  logger.info("Requesting new link for $link")

  val span = TelemetryManager.getTracer(STATION_FLOW).spanBuilder("rdct.station.LinkHandler.requested.link").startSpan()
  try {
    try {
      span.makeCurrent().use {
        ws.send(ClientToToolboxMessage.LinkRefreshRequest)
      }
    }
    catch (t: Throwable) {
      // Control-flow exceptions such as cancellation are rethrown before the status is set, so
      // only ordinary failures mark the span as an error.
      rethrowControlFlowException(t)
      span.setStatus(StatusCode.ERROR)
      throw t
    }
  }
  finally {
    span.end()
  }
}
