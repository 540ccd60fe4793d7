/*
 * Implements DealApi as thin Ktor calls on one injected HttpClient, where each method issues a
 * single request and maps the response body to a DTO. Request bodies are sent as JSON, and calls
 * with no useful result still read the response, into EmptyDTO or as text, then drop it.
 */
package com.quasavio.ee.shared.deal.data.api

import com.quasavio.ee.shared.core.data.api.EmptyDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class DealApiImpl(
    private val client: HttpClient,
) : DealApi {
    override suspend fun getDealConfig(): DealConfigDTO {
        return client.get("/api/v5/deal/config").body()
    }

    override suspend fun createNeed(body: CreateNeedBodyDTO): CreateNeedResponseDTO {
        return client.post("/api/v5/needs") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun getNeeds(
        my: Boolean?,
        states: List<Int>,
        types: List<Int>,
    ): NeedsDTO {
        // A one-element list uses a bracketed key while other sizes repeat the bare key: states
        // [3] gives need_states[]=3, states [1,2] gives need_states=1&need_states=2, and an empty
        // list adds nothing. A null my omits my_needs.
        return client.get("/api/v5/needs") {
            parameter("my_needs", my)
            if (states.size == 1) {
                parameter("need_states[]", states[0])
            } else {
                states.forEach { parameter("need_states", it) }
            }
            if (types.size == 1) {
                parameter("types[]", types[0])
            } else {
                types.forEach { parameter("types", it) }
            }
        }.body()
    }

    override suspend fun getNeed(id: Long): NeedDTO {
        return client.get("/api/v5/needs/$id").body()
    }

    override suspend fun updateNeed(id: Long, body: UpdateNeedBodyDTO) {
        client.put("/api/v5/needs/$id") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<EmptyDTO>()
    }

    override suspend fun deleteNeed(id: Long) {
        client.delete("/api/v5/needs/$id").body<EmptyDTO>()
    }

    override suspend fun getNeedOffers(id: Long): NeedOffersDTO {
        return client.get("/api/v5/needs/$id/offers").body()
    }

    override suspend fun acceptNeedOffer(offerId: Long) {
        // Unlike the other calls, this one targets v4 and reads the reply as plain text, so its
        // body is not parsed as JSON.
        client.post("/api/v4/needs/offer/$offerId/accept") {
            contentType(ContentType.Application.Json)
            setBody(EmptyDTO())
        }.bodyAsText()
    }
}
