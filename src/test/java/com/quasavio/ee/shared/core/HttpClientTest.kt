/*
 * Runs the real client from buildHttpClient against a local JDK HttpServer to check token refresh
 * and error mapping. The server answers 401 with a Bearer challenge to any request that lacks the
 * "fresh" token. Otherwise it replies with the status and body held in the mutable fields, so each
 * test sets those before calling pong. The fake TokenManager records every force flag and hands
 * out "stale" unless forced. Thrown failures go through ManagedException.transform to reach the
 * domain error types.
 */
package com.quasavio.ee.shared.core

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.api.CoreApiImpl
import com.quasavio.ee.shared.core.data.api.PongDTO
import com.quasavio.ee.shared.core.data.api.buildJson
import com.quasavio.ee.shared.core.data.api.http.ShouldLogRequest
import com.quasavio.ee.shared.core.data.api.http.TokenManager
import com.quasavio.ee.shared.core.data.api.http.buildHttpClient
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.sun.net.httpserver.HttpServer
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.logging.LogLevel
import java.net.InetSocketAddress
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpClientTest {
    private var status = 200
    private var reply = "{}"
    private val seenAuth = mutableListOf<String?>()
    /**
     * Port 0 lets the OS pick a free port, read back through server.address.port; a backlog of 0
     * uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val auth = exchange.requestHeaders.getFirst("Authorization")
            seenAuth += auth
            // Any header other than the fresh token counts as unauthorized, including a missing
            // header.
            val unauthorized = auth != "Bearer fresh"
            if (unauthorized) exchange.responseHeaders.add("WWW-Authenticate", "Bearer")
            val bytes = (if (unauthorized) "{}" else reply).toByteArray()
            exchange.sendResponseHeaders(if (unauthorized) 401 else status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val forcedRefreshes = mutableListOf<Boolean>()
    private val tokenManager = object : TokenManager {
        override suspend fun getTokens(force: Boolean): BearerTokens {
            forcedRefreshes += force
            // The refresh token string is the same either way; only the access token depends on
            // force.
            return BearerTokens(if (force) "fresh" else "stale", "refresh")
        }
    }

    private fun api(port: Int = server.address.port) = CoreApiImpl(
        buildHttpClient(
            baseUrl = "http://127.0.0.1:$port",
            userAgent = "test",
            tokenManager = tokenManager,
            json = buildJson(),
            logger = Logger.withTag("test"),
            logLevel = LogLevel.NONE,
            shouldLogRequest = ShouldLogRequest { true },
        )
    )

    /**
     * Captures the exception the call throws and maps it; the !! fails the test if the call
     * succeeds.
     */
    private suspend fun pongError(): Throwable =
        ManagedException.transform(runCatching { api().pong("1.2.0", PongDTO("ping")) }.exceptionOrNull()!!)

    /**
     * Stops the server with no delay after each test, freeing its port.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun expiredAccessTokenIsRefreshedOnceAndTheCallRepeated() = runTest {
        // The first request carries the stale token and gets a 401. The client then asks for a
        // forced token and repeats the call once, as the recorded headers and flags show.
        api().pong("1.2.0", PongDTO("ping"))
        assertEquals(listOf("Bearer stale", "Bearer fresh"), seenAuth)
        assertEquals(listOf(false, true), forcedRefreshes)
    }

    @Test
    fun errorsAreMappedFromStatusAndErrorBody() = runTest {
        // The error body's code, name and message land in ClientOrigin fields, with the numeric
        // code 10001 read as the string "10001".
        status = 422
        reply = """{"status":422,"code":10001,"name":"FixPriceExpired","message":"Price changed"}"""
        val client = pongError() as RemoteApiError.ClientOrigin
        assertEquals("10001", client.errorCode)
        assertEquals("FixPriceExpired", client.errorName)
        assertEquals("Price changed", client.errorMessage)
        assertTrue(client.isUnprocessableEntity && !client.isTooManyRequests)

        // A 503 becomes RemoteSystem, and the raw non-JSON body is kept as the message.
        status = 503
        reply = "down"
        val remote = pongError() as RemoteApiError.RemoteSystem
        assertEquals(503, remote.status.value)
        assertEquals("down", remote.message)

        // Nothing is expected to listen on port 1, and the refused connection is mapped to
        // NetworkingError.
        val offline = runCatching { api(port = 1).pong("1.2.0", PongDTO("ping")) }.exceptionOrNull()!!
        assertTrue(ManagedException.transform(offline) is NetworkingError)
    }
}
