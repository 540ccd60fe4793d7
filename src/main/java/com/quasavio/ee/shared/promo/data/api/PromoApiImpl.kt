/*
 * Implements PromoApi with the injected Ktor HttpClient: a GET on the campaigns path returns the
 * list, and a JSON POST on the code path sends a code. Both paths are relative and share the
 * campaigns route.
 */
package com.quasavio.ee.shared.promo.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

class PromoApiImpl(private val client: HttpClient): PromoApi {
    companion object {
        private const val PROMO_CODE_PATH = "/api/v5/client-campaigns/promo/code"
        private const val CAMPAIGNS_PATH  = "/api/v5/client-campaigns/promo"
    }

    /**
     * body() decodes the response into List<PromoCampaignDTO>, which needs a serialization plugin
     * installed on the client, otherwise the call throws.
     */
    override suspend fun getCampaigns(): List<PromoCampaignDTO> =
        client.request {
            url(CAMPAIGNS_PATH)
            method = HttpMethod.Get
        }.call.body()

    override suspend fun applyCode(body: PromoCodeBodyDTO) {
        // The response body is read but not used.
        client.request {
            url(PROMO_CODE_PATH)
            // The JSON content type lets the client's content negotiation encode the DTO given to
            // setBody.
            contentType(ContentType.Application.Json)
            setBody(body)
            method = HttpMethod.Post
        }.bodyAsText()
    }
}
