/*
 * Drains a queue of byte packets from a Docker operation. Each packet is decoded into a
 * DockerResponseItem and printed to the TtySink through a DockerResponseItemTtyHandler, and any
 * aux details are collected. As a Consumer, accept drains the queue on the calling thread and
 * discards the list. redirectToTerminalLater waits for the queue's future, drains it on the
 * application executor and returns the collected aux details. That work blocks a pooled thread
 * until the end packet arrives.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.progress.DockerResponseItem.AuxDetail
import com.intellij.docker.agent.progress.DockerResponseItemTtyHandler
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.Base64
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

class DockerRedirectToTerminal(private val ttySink: TtySink) : Consumer<BlockingQueue<ByteArray>> {
  override fun accept(pullChannel: BlockingQueue<ByteArray>) {
    onPullChannelAvailable(pullChannel)
  }

  /**
   * If the queue future fails or the draining throws, the error is logged and printed in red to
   * the terminal. The returned future then completes normally with null instead of a list.
   */
  fun redirectToTerminalLater(channelPromise: CompletableFuture<BlockingQueue<ByteArray>>): CompletableFuture<List<AuxDetail>> {
    return channelPromise
      .thenApplyAsync(::onPullChannelAvailable, AppExecutorUtil.getAppExecutorService()).exceptionally { error ->
        LOG.warn(error)
        ttySink.coloredTtyPrintln(DockerBundle.message("DockerPullToTerminal.error.operation.failed", error.message), TtySink.Colors.RED)
        null
      }
  }

  private fun onPullChannelAvailable(channel: BlockingQueue<ByteArray>): List<AuxDetail> {
    val auxList = mutableListOf<AuxDetail>()
    // A new handler is made for each drained queue.
    val ttyHandler = DockerResponseItemTtyHandler(ttySink)

    LOG.trace("poll: about to start")
    // Polling every 3 seconds with a retry means the loop ends only on an empty packet or an
    // interrupt; with neither it never returns.
    while (true) {
      try {
        // poll returns null when no packet arrives before the timeout, which is not the end of the
        // stream.
        val data = channel.poll(3, TimeUnit.SECONDS)
        if (data == null) {
          LOG.trace("poll: nothing polled for 3 seconds")
          continue
        }
        // An empty packet marks the end of the stream
        if (data.isEmpty()) {
          LOG.trace("poll: closing signal received")
          break
        }

        val item = DockerResponseItem.Impl.fromByteArray(data)

        // The Base64 dump and the decoded item are only built when trace logging is on.
        if (LOG.isTraceEnabled) {
          LOG.trace("packet: ${Base64.getEncoder().encodeToString(data)}")
          LOG.trace("decode: $item")
        }

        ttyHandler.handleItem(item)
        // Only items that carry an aux detail add to the result. For example, three packets with
        // one aux detail among them give a list of one.
        item.aux?.let { auxList.add(it) }
      }
      catch (e: InterruptedException) {
        // An interrupt ends the polling: the flag is set again and the exception passed on.
        Thread.currentThread().interrupt()
        throw e
      }
    }

    LOG.trace("poll: finished")
    // toList returns a read-only copy, not the list the loop filled.
    return auxList.toList()
  }

  companion object {
    val LOG = Logger.getInstance(DockerRedirectToTerminal::class.java)
  }
}
