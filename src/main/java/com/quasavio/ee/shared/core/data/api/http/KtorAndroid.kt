/*
 * Builds an OkHttp-backed Ktor client: it runs the caller's config first, then sets retry on
 * connection failure and 60-second connect, read and write timeouts.
 */
package com.quasavio.ee.shared.core.data.api.http

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.HttpClientConfig
import java.util.concurrent.TimeUnit

fun httpClient(config: HttpClientConfig<*>.() -> Unit = {}) = HttpClient(OkHttp) {
    config(this)

    engine {
        config {
            retryOnConnectionFailure(true)
            connectTimeout(60, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
        }
    }
}
