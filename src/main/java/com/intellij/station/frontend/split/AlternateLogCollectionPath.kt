/*
 * Turns the log-collection messages that arrive over a websocket into a log file path: progress
 * updates go to the progress reporter, a success returns the reported path, and an error shows an
 * error notification and returns null.
 */
package com.intellij.station.frontend.split

import com.intellij.ide.IdeBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.reportRawProgress
import com.intellij.station.comms.common.api.TypedWebsocketClient
import com.intellij.station.comms.common.services.remoteDev.LogCollectionServiceMetaInfo
import java.nio.file.Path

internal suspend fun collectLogFilePath(
  websocket: TypedWebsocketClient<LogCollectionServiceMetaInfo.Response, LogCollectionServiceMetaInfo.Request>,
  project: Project,
): Path? {
  // Messages are handled in arrival order, and the first Success or Error returns at once, so
  // later messages are never read.
  for (incomingMessage in websocket.incomingMessages) {
    // The check skips building the interpolated message when trace logging is off.
    if (ToolboxLocalLogFileProvider.logger.isTraceEnabled) {
      ToolboxLocalLogFileProvider.logger.trace("Log collection message from Toolbox: $incomingMessage")
    }

    when (incomingMessage) {
      is LogCollectionServiceMetaInfo.Response.Error -> {
        ToolboxLocalLogFileProvider.logger.info("Toolbox log collection failed with error: ${incomingMessage.message}")

        Notification("Collect Zipped Logs", IdeBundle.message("collect.local.logs.notification.error"),
                     incomingMessage.message, NotificationType.ERROR
        ).notify(project)

        return null
      }
      is LogCollectionServiceMetaInfo.Response.IndeterminateProgress ->
        reportRawProgress { reporter ->
          reporter.text(incomingMessage.text)
          // A null fraction shows indeterminate progress, unlike the numeric value passed for
          // Progress messages.
          reporter.fraction(null)
        }
      is LogCollectionServiceMetaInfo.Response.Progress ->
        reportRawProgress { reporter ->
          reporter.text(incomingMessage.text)
          reporter.fraction(incomingMessage.value)
        }
      is LogCollectionServiceMetaInfo.Response.Success -> {
        ToolboxLocalLogFileProvider.logger.info("Toolbox log collection finished successfully, path to log file: ${incomingMessage.pathToLogFile}")
        return Path.of(incomingMessage.pathToLogFile)
      }
    }
  }
  // This is reached only when the incoming messages end with no Success or Error, and no
  // notification is shown then.
  return null
}
