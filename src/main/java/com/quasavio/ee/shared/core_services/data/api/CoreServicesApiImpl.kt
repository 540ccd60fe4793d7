/*
 * Implements the service search with one HTTP POST. The request body is sent as JSON to a fixed
 * relative path, and the reply is decoded into the search result type.
 */
package com.quasavio.ee.shared.core_services.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CoreServicesApiImpl(
    private val client: HttpClient
) : CoreServicesApi {

    override suspend fun searchServices(body: SearchServicesBodyDTO?): ServicesSearchResultDTO {
        return client.post("/api/v5/services/search") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }
}
