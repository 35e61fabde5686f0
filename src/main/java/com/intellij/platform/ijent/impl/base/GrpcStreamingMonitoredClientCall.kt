/*
 * Wraps a streaming gRPC client call so that it survives transport reconnects: each reconnect
 * opens a new underlying call, tags it with a generation number and drops callbacks from older
 * generations. Outgoing client messages are kept in a ClientMessageBuffer and replayed from the
 * position the server reports in its headers. Received messages are counted and acknowledged over
 * a side call, so both ends can trim buffers and resume. The monitor guards reconnect and delivery
 * state, while sendLock and its condition block senders during a resume.
 */
package com.intellij.platform.ijent.impl.base

import com.intellij.platform.ijent.IjentLogger
import com.intellij.platform.ijent.IjentScope
import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpcKt
import com.intellij.platform.ijent.impl.proto.acknowledgeStreamRequest
import com.intellij.platform.ijent.impl.proto.closeClientStreamRequest

import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ForwardingClientCall
import io.grpc.ForwardingClientCallListener
import io.grpc.ManagedChannel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * next is the channel used both for replacement calls and for the acknowledge and close side
 * calls; callsInProgress holds this call from start until cancel.
 */
internal class GrpcStreamingMonitoredClientCall<Req, Resp>(
  private val cs: IjentScope,
  initialDelegate: ClientCall<Req, Resp>,
  methodDescriptor: MethodDescriptor<Req, Resp>,
  callOptions: CallOptions,
  private val next: Channel,
  requestId: Long,
  private val callsInProgress: MutableMap<Long, GrpcIjentReconnectingInterceptor.MonitoredClientCall<*, *>>,
  private val channel: ManagedChannel,
  private val kickResend: () -> Unit,
) : GrpcIjentReconnectingInterceptor.MonitoredClientCall<Req, Resp>(methodDescriptor, callOptions, requestId) {

  private val monitor = Object()

  /**
   * Cleared on every delivered message and set again by request(). reconnect issues request(1) on
   * the new call, so it waits until the app has asked for more.
   */
  private var canReconnect = true
  /**
   * Records a reconnect deferred because canReconnect was false, so that request() calls
   * kickResend once demand returns.
   */
  private var reconnectPending = false
  /**
   * Starts true and is cleared by each reconnect; it is set again only by a failure, a
   * rejected-call recovery or an exception during reconnect, so repeated reconnect calls in
   * between do nothing.
   */
  @Volatile private var resumeNeeded = true

  /**
   * Set by any callback of any generation; while still false at generation 0, reconnect treats the
   * first call as never having reached the server and skips it.
   */
  @Volatile private var transportEventSeen = false

  /**
   * When true, the next reconnect re-issues the call as new, without resume headers, and the
   * client stream is replayed from position 0.
   */
  @Volatile private var redispatchFresh = false

  private var birthRecoveryAttempted = false

  private var finished = false

  /**
   * reconnect bumps currentGeneration under the monitor; headersSeenGeneration stays -1 until some
   * generation receives headers, which is what recoverRejectedCall checks.
   */
  @Volatile private var currentGeneration: Long = 0
  @Volatile private var headersSeenGeneration: Long = -1

  @Volatile private var currentDelegate: ClientCall<Req, Resp> = GenerationFilteringCall(initialDelegate, currentGeneration)

  /**
   * While true, sendMessage and halfClose block on canSendCondition and isReady reports false.
   */
  @Volatile private var resuming = false
  private val sendLock = ReentrantLock()
  private val canSendCondition = sendLock.newCondition()
  private var closed = false
  private val outgoingBufferState = ClientMessageBuffer<Req>()
  /**
   * Counts every message accepted by sendMessage across all generations; halfClose passes it as
   * the total for the client-stream close.
   */
  private var sentMessages: Long = 0

  override fun delegate(): ClientCall<Req, Resp> = currentDelegate

  override fun createListener(
    originalListener: ClientCall.Listener<Resp>,
  ): GrpcIjentReconnectingInterceptor.RetryingListener<Req, Resp> = StreamingListener(originalListener)

  override fun start(originalListener: ClientCall.Listener<Resp>, headers: Metadata) {
    super.start(originalListener, headers)
    callsInProgress[requestId] = this
  }

  override fun isReady(): Boolean = synchronized(monitor) {
    delegate().isReady && !outgoingBufferState.isFull && !resuming
  }

  override fun sendMessage(message: Req) {
    sendLock.withLock {
      while (resuming && !closed) {
        canSendCondition.await()
      }
      if (closed) return
      // The message is buffered before it is sent so that a resume can replay it until the server
      // acknowledges it.
      outgoingBufferState.storeMessage(message)
      sentMessages++
      super.sendMessage(message)
    }
  }

  override fun halfClose() {
    sendLock.withLock {
      while (resuming && !closed) {
        canSendCondition.await()
      }
      if (closed) return

      // UNARY and SERVER_STREAMING send one message, so only streams that can send many also
      // report their total through the close side call.
      if (!methodDescriptor.type.clientSendsOneMessage()) {
        (listener as StreamingListener).armClientStreamClose(sentMessages)
      }
      super.halfClose()
    }
  }

  override fun request(numMessages: Int) {
    synchronized(monitor) {
      delegate().request(numMessages)
      // Demand has been renewed, so a deferred reconnect can now go ahead.
      canReconnect = true
      if (reconnectPending) {
        reconnectPending = false
        kickResend()
      }
    }
  }

  override fun cancel(message: String?, cause: Throwable?) {
    // Setting closed and signalling wakes any sender blocked on a resume, and it returns without
    // sending; the ack and close-retry jobs stop with the call.
    sendLock.withLock {
      closed = true
      (listener as? StreamingListener)?.closeJob?.cancel()
      canSendCondition.signalAll()
    }
    (listener as? StreamingListener)?.ackingJob?.cancel()
    synchronized(monitor) {
      finished = true
      delegate().cancel(message, cause)
    }
    callsInProgress.remove(requestId)
  }

  override fun reconnect() {
    if (!resumeNeeded) return
    // Example: the first call fails before any header, message or ready event, so generation is 0
    // with transportEventSeen false, and nothing is reopened.
    if (currentGeneration == 0L && !transportEventSeen) return

    var freshDispatch = false
    try {
      synchronized(monitor) {
        if (finished) return
        if (!canReconnect) {
          reconnectPending = true
          return
        }
        reconnectPending = false
        // Senders are blocked before the new call is opened so no message reaches the old or new
        // call out of order with the replay; only now, so a deferred reconnect or an onMessage
        // handler that sends under the monitor is never left waiting.
        sendLock.withLock { resuming = true }

        val streamingListener = listener as StreamingListener
        freshDispatch = redispatchFresh
        // A resume re-sends the original request message as the opener; a fresh dispatch sends no
        // opener here.
        val opener = if (freshDispatch) null else streamingListener.requestMessage

        val headers = Metadata().apply {
          put(GrpcIjentReconnectingInterceptor.REQUEST_ID_KEY, requestId.toString())
          if (!freshDispatch) {
            // Example: after 5 responses have been received, resumePosition is 5 and the header
            // reads "5", so the server continues from its sixth message.
            put(STREAM_RESUME_FROM_KEY, streamingListener.resumePosition.toString())
            if (opener != null) put(RESUME_OPENER_KEY, "1")
          }
        }

        val oldDelegate = currentDelegate
        val call = next.newCall(methodDescriptor, callOptions)

        // The new generation is published before the old call is cancelled, so the old call's
        // close callback fails the generation check and is dropped.
        currentGeneration++
        val newDelegate = GenerationFilteringCall(call, currentGeneration)
        currentDelegate = newDelegate

        resumeNeeded = false

        oldDelegate.cancel(@Suppress("HardCodedStringLiteral") "superseded by reconnect", null)

        newDelegate.start(streamingListener, headers)
        if (opener != null) newDelegate.sendMessage(opener)

        // For server streaming a fresh dispatch must re-send the single request and repeat a
        // half-close already made; other stream types are replayed later through
        // resumeClientStream.
        if (methodDescriptor.type == MethodDescriptor.MethodType.SERVER_STREAMING) {
          if (freshDispatch) {
            streamingListener.requestMessage?.let { newDelegate.sendMessage(it) }
          }
          if (halfClosed) newDelegate.halfClose()
        }

        // Asks for one message only; canReconnect ensures the app had outstanding demand.
        newDelegate.request(1)
      }
    }
    catch (e: Throwable) {
      // Restored so a later reconnect tries again.
      resumeNeeded = true
      throw e
    }

    // Server streaming has nothing to replay, so senders are released now. A resumed client or
    // bidi stream stays blocked until the server's headers give a replay position, while a fresh
    // one replays from 0 at once.
    if (methodDescriptor.type == MethodDescriptor.MethodType.SERVER_STREAMING) {
      sendLock.withLock {
        resuming = false
        canSendCondition.signalAll()
      }
    }
    else if (freshDispatch) {
      (listener as StreamingListener).resumeClientStream(0)
    }
  }

  /**
   * Each callback is checked against the generation before and again under the monitor; the second
   * check covers a reconnect that bumped the generation in between. Messages are delivered while
   * the monitor is held, so a reconnect cannot swap calls mid-delivery.
   */
  private inner class GenerationFilteringCall(
    delegate: ClientCall<Req, Resp>,
    private val ourGeneration: Long,
  ) : ForwardingClientCall.SimpleForwardingClientCall<Req, Resp>(delegate) {
    override fun start(responseListener: ClientCall.Listener<Resp>, headers: Metadata) {
      val filteringListener = object : ForwardingClientCallListener.SimpleForwardingClientCallListener<Resp>(responseListener) {
        override fun onMessage(message: Resp) {
          transportEventSeen = true
          if (ourGeneration != currentGeneration) return
          synchronized(monitor) {
            if (ourGeneration != currentGeneration) return
            canReconnect = false
            super.onMessage(message)
          }
        }

        override fun onHeaders(headers: Metadata) {
          transportEventSeen = true
          if (ourGeneration != currentGeneration) return
          synchronized(monitor) {
            if (ourGeneration != currentGeneration) return
            // Headers show the server accepted this stream, so any pending fresh re-dispatch is
            // cancelled.
            headersSeenGeneration = ourGeneration
            redispatchFresh = false
          }
          super.onHeaders(headers)
        }

        override fun onClose(status: Status, trailers: Metadata) {
          transportEventSeen = true
          if (ourGeneration != currentGeneration) return
          synchronized(monitor) {
            if (ourGeneration != currentGeneration) return
          }
          super.onClose(status, trailers)
        }

        override fun onReady() {
          transportEventSeen = true
          if (ourGeneration != currentGeneration) return
          super.onReady()
        }
      }
      super.start(filteringListener, headers)
    }
  }

  internal inner class StreamingListener(
    originalListener: ClientCall.Listener<Resp>,
  ) : GrpcIjentReconnectingInterceptor.RetryingListener<Req, Resp>(
    requestId, this@GrpcStreamingMonitoredClientCall.callsInProgress,
    originalListener, channel, kickResend,
  ) {
    /**
     * messageCount is bumped before the app sees a message and deliveredCount after onMessage
     * returns, so they differ only if delivery throws.
     */
    private val messageCount = AtomicLong(0)
    private val deliveredCount = AtomicLong(0)
    /**
     * Only the first headers across all generations reach the app; later ones are used just for
     * the resume position.
     */
    private var headersForwarded = false

    val resumePosition: Long get() = messageCount.get()

    /**
     * The spare buffer slot lets tryEmit succeed without suspending; sampling collapses bursts
     * into at most one ack per ACK_INTERVAL.
     */
    private val ackTicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val ackStub = IjentGrpcGrpcKt.IjentGrpcCoroutineStub(next)

    /**
     * Conflated, so any number of kicks leaves at most one pending wake-up for the retry loop.
     */
    private val closeRetryKicks = kotlinx.coroutines.channels.Channel<Unit>(kotlinx.coroutines.channels.Channel.CONFLATED)
    var closeJob: Job? = null

    // Acknowledges received messages at most once per ACK_INTERVAL.
    @OptIn(FlowPreview::class)
    val ackingJob: Job = this@GrpcStreamingMonitoredClientCall.cs.s.launch {
      ackTicks.sample(ACK_INTERVAL).collect { sendAck() }
    }

    override fun onSendMessage(message: Req) {
      super.onSendMessage(message)
      // Sending also triggers an ack, whose response trims acknowledged client messages from the
      // outgoing buffer.
      ackTicks.tryEmit(Unit)
    }

    override fun onReady() {
      originalListener.onReady()
    }

    fun armClientStreamClose(messagesCount: Long) {
      // Runs at most once per call and not after the stream is closed.
      if (closed || closeJob != null) return
      closeJob = this@GrpcStreamingMonitoredClientCall.cs.s.launch {
        deliverClose(messagesCount)
      }
    }

    /**
     * Retries until the server accepts the close, waiting up to CLOSE_RETRY_INTERVAL or until a
     * replay finishes. FAILED_PRECONDITION is treated as final and logged as an error.
     */
    private suspend fun deliverClose(messagesCount: Long) {
      while (true) {
        try {
          val req = closeClientStreamRequest {
            requestId = this@GrpcStreamingMonitoredClientCall.requestId
            this.messagesCount = messagesCount
          }
          ackStub.closeClientStream(req)
          return
        }
        catch (e: CancellationException) {
          throw e
        }
        catch (e: Exception) {
          val status = Status.fromThrowable(e)
          if (status?.code == Status.Code.FAILED_PRECONDITION) {
            IjentLogger.OTHER_LOG.error(
              "Rejected close of the client stream of ${requestId} at ${messagesCount}", e,
            )
            return
          }
          IjentLogger.OTHER_LOG.debug(
            "Failed to close the client stream of ${requestId} at ${messagesCount}", e,
          )
        }
        withTimeoutOrNull(CLOSE_RETRY_INTERVAL) { closeRetryKicks.receive() }
      }
    }

    /**
     * Example: with messages 0 to 6 sent and fromPosition 3, entries below 3 are dropped and 3, 4,
     * 5 and 6 are re-sent to the current call before senders are released.
     */
    fun resumeClientStream(fromPosition: Long) {
      var trimmedId: Long? = null
      sendLock.withLock {
        outgoingBufferState.acknowledgeUpTo(fromPosition)

        var id = fromPosition
        while (true) {
          when (val bufferedMessage = outgoingBufferState.getMessageAt(id)) {
            is BufferedMessage.Present -> {
              delegate().sendMessage(bufferedMessage.message)
              ++id
            }
            BufferedMessage.PastEnd -> break // done replaying
            // The needed message was already trimmed as acknowledged, so the replay stops short
            // and the gap is logged.
            BufferedMessage.Trimmed -> {
              trimmedId = id
              break
            }
          }
        }

        resuming = false
        canSendCondition.signalAll()
      }
      trimmedId?.let { id ->
        IjentLogger.OTHER_LOG.error(
          "Replay of stream ${requestId} from ${fromPosition} hit id ${id}, already trimmed as acknowledged"
        )
      }
      // A replay may have delivered the messages the close was waiting on, so the close retry is
      // woken at once.
      closeRetryKicks.trySend(Unit)
      originalListener.onReady()
    }

    /**
     * Reports the count of received responses and trims the outgoing buffer to the server's
     * client-side acknowledgement. A failed ack emits a new tick so the sampler retries it later.
     */
    private suspend fun sendAck(terminal: Boolean = false) {
      try {
        val req = acknowledgeStreamRequest {
          requestId = this@GrpcStreamingMonitoredClientCall.requestId
          acknowledgedUpTo = messageCount.get()
          this.terminal = terminal
        }
        val resp = ackStub.acknowledgeStream(req)
        outgoingBufferState.acknowledgeUpTo(resp.clientStreamAcknowledgedUpTo)
        // On the terminal ack, the server's total of sent messages is compared with what the app
        // actually received.
        if (terminal && resp.hasS2CTotalMessages()) {
          val delivered = deliveredCount.get()
          if (resp.s2CTotalMessages != delivered) {
            IjentLogger.OTHER_LOG.error(
              "stream ${requestId} s2c delivery mismatch: " +
              "the server fed ${resp.s2CTotalMessages}, the app got ${delivered}"
            )
          }
        }
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Exception) {
        if (IjentLogger.OTHER_LOG.isDebugEnabled) {
          IjentLogger.OTHER_LOG.debug("Failed to send ACK for stream ${requestId}", e)
        }
        ackTicks.tryEmit(Unit)
      }
    }

    override fun onHeaders(headers: Metadata) {
      val forward = synchronized(monitor) {
        if (headersForwarded) false else {
          headersForwarded = true
          true
        }
      }
      if (forward) originalListener.onHeaders(headers)

      // The server states where the client stream should resume; this ends the resuming state
      // opened by reconnect.
      headers.get(CLIENT_STREAM_RESUME_FROM_KEY)?.toLongOrNull()?.let(::resumeClientStream)
    }

    override fun onMessage(message: Resp) {
      messageCount.incrementAndGet()
      originalListener.onMessage(message)
      deliveredCount.incrementAndGet()
      ackTicks.tryEmit(Unit)
    }

    /**
     * Handles FAILED_PRECONDITION only while no generation has received headers. The first
     * rejection switches to a fresh re-issue; if that re-issue is also rejected, the server has
     * state after all, so the call goes back to resuming. birthRecoveryAttempted allows only one
     * fresh attempt.
     */
    override fun recoverRejectedCall(status: Status): Boolean {
      if (status.code != Status.Code.FAILED_PRECONDITION || headersSeenGeneration != -1L) {
        return false
      }
      synchronized(monitor) {
        if (redispatchFresh) {
          redispatchFresh = false
          resumeNeeded = true
          IjentLogger.OTHER_LOG.debug(
            "birth recovery: fresh re-issue of stream $requestId found existing state, resuming"
          )
          return true
        }
        if (birthRecoveryAttempted) return false
        birthRecoveryAttempted = true
        redispatchFresh = true
        resumeNeeded = true
        IjentLogger.OTHER_LOG.debug(
          "birth recovery: stream $requestId resume rejected with no server state, re-dispatching fresh"
        )
        return true
      }
    }

    override fun handleFailure(status: Status, trailers: Metadata) {
      synchronized(monitor) { resumeNeeded = true }
    }

    /**
     * A clean close stops acks, unblocks senders and stops close retries, then sends one terminal
     * ack to check delivery totals.
     */
    override fun handleSuccess(status: Status, trailers: Metadata) {
      synchronized(monitor) { finished = true }
      ackingJob.cancel()
      sendLock.withLock {
        closed = true
        closeJob?.cancel()
        canSendCondition.signalAll()
      }
      cs.s.launch {
        sendAck(terminal = true)
      }
    }
  }

  companion object {
    private val CLOSE_RETRY_INTERVAL: Duration = 1.seconds

    private val ACK_INTERVAL: Duration = 500.milliseconds

    /**
     * These metadata keys carry the resume positions and the opener flag between client and
     * server.
     */
    private val STREAM_RESUME_FROM_KEY = Metadata.Key.of(
      "x-stream-resume-from", Metadata.ASCII_STRING_MARSHALLER,
    )

    private val CLIENT_STREAM_RESUME_FROM_KEY = Metadata.Key.of(
      "x-client-stream-resume-from", Metadata.ASCII_STRING_MARSHALLER,
    )

    private val RESUME_OPENER_KEY = Metadata.Key.of(
      "x-resume-opener", Metadata.ASCII_STRING_MARSHALLER,
    )
  }
}
