package com.quasavio.ee.shared.core.data.api.http

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.api.exceptions.ResponseException
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProvider
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Hands out the bearer tokens for the authorized client; force asks for a refresh.
 */
interface TokenManager {
    suspend fun getTokens(force: Boolean): BearerTokens?
}

/**
 * Decides whether a request to this URL is written to the network log.
 */
fun interface ShouldLogRequest {
    fun shouldLog(url: String): Boolean
}

/**
 * The app's Ktor client: base URL and User-Agent on every request, JSON bodies, bearer auth when a
 * [tokenManager] is given, and every non-2xx answer thrown as a [ResponseException] carrying the
 * API's error code, name and message.
 */
fun buildHttpClient(
    baseUrl: String,
    userAgent: String,
    tokenManager: TokenManager? = null,
    json: Json,
    logger: Logger,
    logLevel: LogLevel,
    shouldLogRequest: ShouldLogRequest,
): HttpClient = httpClient {
    expectSuccess = true
    defaultRequest {
        url(baseUrl)
        headers.append(HttpHeaders.UserAgent, userAgent)
    }
    install(ContentNegotiation) { json(json) }
    install(Logging) {
        this.logger = object : io.ktor.client.plugins.logging.Logger {
            override fun log(message: String) = logger.i(message)
        }
        level = logLevel
        filter { request -> shouldLogRequest.shouldLog(request.url.buildString()) }
    }
    if (tokenManager != null) {
        install(Auth) {
            bearer {
                loadTokens { tokenManager.getTokens(force = false) }
                refreshTokens { tokenManager.getTokens(force = true) }
                sendWithoutRequest { true }
            }
        }
    }
    HttpResponseValidator {
        handleResponseExceptionWithRequest { cause, request ->
            val response = (cause as? io.ktor.client.plugins.ResponseException)?.response
                ?: return@handleResponseExceptionWithRequest
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            val error = runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull()
            fun field(name: String) = (error?.get(name) as? JsonPrimitive)?.content
            throw ResponseException(
                request = request,
                response = response,
                errorCode = field("code"),
                errorName = field("name"),
                errorMessage = field("message") ?: text,
            )
        }
    }
}

/**
 * Drops the cached bearer tokens, so the next request loads them from the [TokenManager] again.
 */
fun HttpClient.clearBearerTokens() {
    authProvider<BearerAuthProvider>()?.clearToken()
}
