/*
 * Implements CategoriesApi with a Ktor HttpClient: each method POSTs its body as JSON to a
 * relative path and deserializes the response body into CategoriesDTO.
 */
package com.quasavio.ee.shared.categories.data.api

import com.quasavio.ee.shared.categories.data.api.dto.CategoriesDTO
import com.quasavio.ee.shared.categories.data.api.dto.GetCategoriesBodyDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class CategoriesApiImpl(
    private val client: HttpClient,
) : CategoriesApi {
    @Suppress("LongMethod")
    override suspend fun categories(body: GetCategoriesBodyDTO?): CategoriesDTO {
        // The path is relative, so the host must come from the HttpClient's own configuration.
        return client.post("/api/v2/drivers/search") {
            contentType(ContentType.Application.Json)
            // A null body is passed to setBody as is; the client's content negotiation decides how
            // it is sent.
            setBody(body)
        }.body()
    }

    @Suppress("LongMethod")
    override suspend fun calculateTripPrice(body: GetCategoriesBodyDTO?): CategoriesDTO {
        // Same request shape as categories; only the endpoint differs, so the result type is
        // shared.
        return client.post("/api/v4/trip/calculate-price") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }
}
