/*
 * Keeps one Socket.IO connection to the "/klient" endpoint open, authenticated with the current
 * access token, and relays its events to SocketEvents. A loop started at construction refreshes
 * auth and calls ping every 20 seconds, and each token change also pings. Ping calls
 * connect(false) only after connect has set shouldReconnect and while the socket is neither
 * connected nor reconnecting. Connect errors and disconnects schedule a delayed ping, and
 * disconnect clears the flag and the token. Emit encodes payloads through ParserAdapters, and ack
 * replies are decoded by the callback's generic type parameter.
 */
package com.quasavio.ee.api.socket

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.util.Reflect
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONObject

class SocketIOImpl(
    private val tokenRepository: TokenRepository,
    apiUrl: String,
    apiVersion: String,
    private val log: Logger
) : ISocketIO {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the ping loop and the
     * others, and the Main dispatcher runs them one at a time.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var connectJob: Job? = null
    private var shouldReconnect = false

    private val uri = "$apiUrl/klient"
    /**
     * This one options object is reused by every socket createSocket builds, so updateAuth
     * changing options.auth affects the next socket created.
     */
    private val options = IO.Options.builder()
        .setForceNew(false)
        .setMultiplex(true)
        .setTransports(arrayOf("polling", "websocket"))
        // WebSocket upgrades
        .setUpgrade(true)
        .setRememberUpgrade(true) // Remember successful upgrade in this session
        // Paths
        .setPath("/socket.io/")
        .setQuery("apiVersion=${apiVersion}")
        .setExtraHeaders(null)
        // Reconnection
        .setReconnection(true)
        .setReconnectionAttempts(Int.MAX_VALUE)
        .setReconnectionDelay(1000)
        .setReconnectionDelayMax(5000)
        .setRandomizationFactor(0.5)
        // Timeout
        .setTimeout(-1)
        .build()

    private var socket: Socket? = null

    init {
        // Refreshing auth first lets the first ping see a current token, and ping returns at once
        // until connect has set shouldReconnect.
        scope.launch {
            updateAuth()
            while (true) {
                delay(20_000)
                ping()
            }
        }
        // Each token emission pings, which re-reads tokens, so a renewed token can trigger a
        // connect when no socket is connected or reconnecting.
        tokenRepository.tokenStateFlow.onEach {
            ping()
        }.launchIn(scope)
    }

    override fun connect(force: Boolean) {
        log.i { "connect: force = $force" }
        // A connect still in progress is kept unless force is set.
        if (connectJob?.isActive == true && !force) {
            return
        }
        connectJob = scope.launch {
            shouldReconnect = true

            // Dropping the socket here makes the connected check below fail, so a new socket is
            // built with fresh auth.
            if (force) {
                cleanupSocket()
            }
            updateAuth()

            val connected = socket?.connected() == true
            val reconnecting = socket != null && socket?.io()?.isReconnecting == true
            log.i { "connect: connected = $connected, reconnecting = $reconnecting" }

            if (connected || reconnecting) {
                // Don't re-connect, already connected or connected/reconnecting in progress
                connectJob = null
                return@launch
            }

            // Connect
            if (options.auth != null) {
                // Any old, dead socket is removed before the replacement is built.
                cleanupSocket()

                socket = createSocket()
                socket?.connect()
                connectJob = null
            } else {
                // Without a valid token nothing connects, and the 20-second loop or a token change
                // retries later through ping.
                connectJob = null
            }
        }
    }

    override fun disconnect() {
        // Clearing the flag before the coroutine runs stops pings scheduled in the meantime from
        // reconnecting.
        shouldReconnect = false
        scope.launch {
            log.i { "disconnect" }
            shouldReconnect = false
            connectJob?.cancel()
            connectJob = null
            cleanupSocket()
            // Clear auth on disconnect
            options.auth = null
        }
    }

    override fun isConnected(): Boolean {
        return socket?.connected() == true
    }

    override fun <T, R> emit(event: String, data: T, callback: ISocketIO.Callback<R>) {
        scope.launch {
            val encoded = encode(data)
            // The info log hides the payload, and only the debug log prints the encoded data.
            log.i { """emit: {"event":"$event","data":***}""" }
            log.d { """emit: {"event":"$event","data":$encoded}""" }
            // With no socket the emit is dropped and the callback is never invoked.
            socket?.emit(event, encoded, getAck(callback))
        }
    }

    private fun ping() {
        if (!shouldReconnect) return

        updateAuth()

        val connected = socket?.connected() == true
        val reconnecting = socket != null && socket?.io()?.isReconnecting == true
        log.i { "ping: connected = $connected, reconnecting = $reconnecting" }

        // Reconnect if we are not connected or reconnecting already
        if (!connected && !reconnecting) {
            connect(false)
        }
    }

    private fun createSocket(): Socket {
        log.i { "create socket" }
        return IO.socket(uri, options).apply {
            on(Socket.EVENT_CONNECT) {
                scope.launch { onConnect() }
            }
            // The error argument may be a JSONObject or an Exception, and anything else becomes a
            // null message.
            on("connect_error") { args ->
                val first = args.firstOrNull()
                val error = when (first) {
                    is JSONObject -> first.toString()
                    is Exception -> first.message
                    else -> null
                }
                scope.launch {
                    onConnectError(error)
                }
            }
            // The reconnect_attempt listener is registered on the manager returned by io(), not on
            // the socket.
            io().on("reconnect_attempt") {
                scope.launch { onReconnectAttempt() }
            }
            on(Socket.EVENT_DISCONNECT) {
                scope.launch { onDisconnect() }
            }
            for (event in ISocketIO.allEvents) {
                on(event) { args ->
                    scope.launch { onEvent(event, *args) }
                }
            }
        }
    }

    private fun updateAuth() {
        val tokens = tokenRepository.tokens()
        // An expired or missing token sets auth to null, so connect skips building a socket.
        val access =
            if (tokens != null && !tokens.isAccessExpired())
                tokens.accessRaw
            else
                null
        options.auth = access?.let { mapOf("token" to it) }
    }

    private fun onConnect() {
        log.i { "on connect" }
        SocketEvents.handleEvent(Socket.EVENT_CONNECT)
    }

    private fun onConnectError(error: String?) {
        log.i { "on connect error: $error" }
        if (shouldReconnect) {
            scope.launch {
                // Limit reconnect rate on connection error
                val timeout = if (error.orEmpty().contains("Invalid token")) 100L else 3000L
                delay(timeout)
                ping()
            }
        }
        SocketEvents.handleEvent("error")
    }

    private fun onReconnectAttempt() {
        log.i { "on reconnect attempt" }
    }

    private fun onDisconnect() {
        log.i { "on disconnect" }
        if (shouldReconnect) {
            scope.launch {
                // Limit reconnect rate on disconnect
                delay(3000)
                ping()
            }
        }
        SocketEvents.handleEvent(Socket.EVENT_DISCONNECT)
    }

    private fun onEvent(event: String, vararg args: Any) {
        log.i { """on event: {"event":$event,"data":***}""" }
        log.d { """on event: {"event":$event,"data":${args.firstOrNull()}}""" }
        SocketEvents.handleEvent(event, *args)
        // When the server sends [payload, ack], the ack is called with no arguments after the
        // event is dispatched.
        if (1 < args.size) {
            val fn = args[1]
            if (fn is Ack) {
                fn.call()
            }
        }
    }

    private fun cleanupSocket() {
        if (socket == null) return
        log.i { "cleanup socket" }
        // Removing the listeners first means the disconnect below does not reach onDisconnect, so
        // it schedules no reconnect ping.
        this.socket?.off()
        this.socket?.disconnect()
        this.socket = null
    }

    private fun <T> getAck(callback: ISocketIO.Callback<T>): Ack {
        return Ack { args ->
            scope.launch {
                // The reply's target type comes from the generic parameter of the callback's
                // runtime class.
                val decoded = decode<T>(callback::class.java, *args)
                callback.call(decoded)
            }
        }
    }

    private fun <T> encode(data: T): Any? {
        // Null data is sent as null without looking up an encoder.
        val value: Any = data ?: return null
        val encoder = ParserAdapters.encoderForType<Any>(value.javaClass)
        // A type with no registered encoder is passed to the socket unchanged.
        return if (encoder != null) encoder.encode(value) else value
    }

    /**
     * Returns null when ParserAdapters has no decoder for the resolved type.
     */
    internal fun <R> decode(callbackClass: Class<*>, vararg args: Any?): R? {
        // <T> parameterized type of [ISocketIO.Callback<T>]
        val decoder = ParserAdapters.decoderForType<R>(
            Reflect.getParameterUpperBoundForGenericSupertype(callbackClass, ISocketIO.Callback::class.java)
        )
        @Suppress("UNCHECKED_CAST")
        return if (decoder != null) decoder.decode(*args) as R? else null
    }
}
