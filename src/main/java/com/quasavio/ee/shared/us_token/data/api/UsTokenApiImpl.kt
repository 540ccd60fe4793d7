/*
 * Maps each UsTokenApi call to one HTTP request on the given Ktor client: GET for the reads and
 * POST with a JSON body for the four writes. Reads convert the reply to the declared DTO with
 * body(), and transfer returns its parsed response as well. The other three writes read the reply
 * as text and drop it.
 */
package com.quasavio.ee.shared.us_token.data.api

import com.quasavio.ee.shared.us_token.data.api.dto.NoticeViewedBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.RegisterInKoosBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.TokensOverviewDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Paths are relative to the client's base URL. Calls whose reply the app does not use read it only
 * as text.
 */
internal class UsTokenApiImpl(
    private val client: HttpClient,
) : UsTokenApi {
    override suspend fun getUsToken(): UsTokenDTO {
        return client.get("/api/v5/tokens").body()
    }

    override suspend fun getOverview(): TokensOverviewDTO {
        return client.get("/api/v5/tokens/overview").body()
    }

    override suspend fun getUsTokenAgreement(id: Long): UsTokenAgreementDTO {
        // The id goes into the path as it is; 7 gives /api/v5/tokens/agreements/7.
        return client.get("/api/v5/tokens/agreements/$id").body()
    }

    override suspend fun transfer(body: UsTokenTransferBodyDTO): UsTokenTransferResponseDTO {
        return client.post("/api/v5/tokens/transfer") {
            // Each POST marks its body as JSON before setBody hands over the DTO.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun confirmTransfer(body: UsTokenTransferConfirmBodyDTO) {
        // The reply is read in full as text and then discarded, so the caller gets Unit.
        client.post("/api/v5/tokens/transfer/confirm") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    override suspend fun registerInKoos(body: RegisterInKoosBodyDTO) {
        client.post("/api/v5/tokens/koos/register") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

    override suspend fun setNoticeViewed(body: NoticeViewedBodyDTO) {
        client.post("/api/v5/tokens/notice-viewed") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }
}
