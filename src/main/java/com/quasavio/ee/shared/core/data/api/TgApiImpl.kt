/*
 * Sends one HTTP request to a given endpoint with optional query parameters and a chosen method.
 * POST and PUT also carry a JSON body. It returns the reply's raw status code and body text.
 */
package com.quasavio.ee.shared.core.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class TgApiImpl(
    private val client: HttpClient,
) : TgApi {
    override suspend fun executeRequest(
        endpoint: String,
        queryParams: Map<String, String>?,
        reqMethod: TgApi.RequestMethod,
    ): Pair<Int, String> {
        val response = client.request(endpoint) {
            // A null map adds no parameters.
            queryParams?.forEach { (key, value) -> parameter(key, value) }
            // Only POST and PUT carry a body; GET and DELETE send none.
            when (reqMethod) {
                is TgApi.RequestMethod.Get -> method = HttpMethod.Get
                is TgApi.RequestMethod.Delete -> method = HttpMethod.Delete
                is TgApi.RequestMethod.Post -> {
                    method = HttpMethod.Post
                    contentType(ContentType.Application.Json)
                    setBody(reqMethod.body)
                }
                is TgApi.RequestMethod.Put -> {
                    method = HttpMethod.Put
                    contentType(ContentType.Application.Json)
                    setBody(reqMethod.body)
                }
            }
        }
        // If the client was built with expectSuccess, as buildHttpClient does, a non-2xx reply
        // throws before this line instead of returning its status.
        return response.status.value to response.bodyAsText()
    }
}
