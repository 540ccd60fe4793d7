/*
 * Sends account HTTP calls through Ktor. Sign-up and sign-in go through the unauthorized client,
 * and every other call goes through the authenticated client. Requests that carry a body are sent
 * as JSON. Calls that return data decode the response with body(). Calls that return Unit read the
 * response as text and then discard it. clearClientTokens acts only on the authenticated client,
 * not on the one used for sign-in.
 */
package com.quasavio.ee.shared.account.data.api

import com.quasavio.ee.shared.account.data.api.dto.SyncLocationBodyDTO
import com.quasavio.ee.shared.account.data.api.dto.UpdateProfileBodyDTO
import com.quasavio.ee.shared.core.data.api.EmptyDTO
import com.quasavio.ee.shared.core.data.api.http.clearBearerTokens
import com.quasavio.ee.shared.core.data.api.model.AuthTokensDTO
import com.quasavio.ee.shared.core.data.api.model.SecurityTokenParam
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class AccountApiImpl(
    private val unauthorizedClient: HttpClient,
    private val client: HttpClient,
) : AccountApi {
    override suspend fun register(
        body: RegisterBodyDTO,
        token: SecurityTokenParam,
    ) {
        // The response text is read and ignored, so register returns only after the reply has been
        // fully received.
        unauthorizedClient
            .post("/api/v2/client/sign-up") {
                contentType(ContentType.Application.Json)
                // Both the header name and its value come from the SecurityTokenParam, so the
                // caller decides which header carries the token.
                header(token.header, token.token)
                setBody(body)
            }.bodyAsText()
    }

    override suspend fun login(body: LoginBodyDTO): AuthTokensDTO =
        unauthorizedClient
            .post("/api/v4/auth/sign-in") {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.body()

    /**
     * Clears only the bearer tokens cached on the authenticated client. Later sign-in calls are
     * not affected because they use the other client.
     */
    override fun clearClientTokens() {
        client.clearBearerTokens()
    }

    override suspend fun getUnacceptedAgreements(type: Int?): List<AgreementDTO> =
        client
            .get("/api/v2/unaccepted-agreements") {
                // Ktor's parameter adds nothing when the value is null, so a null type sends no
                // type filter.
                parameter("type", type)
            }.body()

    override suspend fun acceptAgreement(
        id: Long,
        body: AcceptAgreementBodyDTO,
    ) {
        client
            .post("/api/v2/accept-agreement/$id") {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.bodyAsText()
    }

    override suspend fun fetchProfile(id: Long): ProfileDTO =
        client.get("/api/clients/$id/profile").body()

    override suspend fun updateProfile(
        id: Long,
        body: UpdateProfileBodyDTO,
    ) {
        client
            .post("/api/clients/$id/profile") {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.bodyAsText()
    }

    override suspend fun syncLocation(body: SyncLocationBodyDTO) {
        client
            .post("/api/client/sync") {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.bodyAsText()
    }

    override suspend fun getCommunicationPreferences(): CommunicationPreferencesDTO =
        client.get("/api/v5/users/communication-preferences").body()

    override suspend fun updateCommunicationPreferences(
        body: CommunicationPreferencesBodyDTO,
    ) {
        client
            .post("/api/v5/users/communication-preferences") {
                contentType(ContentType.Application.Json)
                setBody(body)
            }.bodyAsText()
    }

    override suspend fun requestAccountDeletion() {
        client
            .put("/api/v2/client/request-account-deletion") {
                contentType(ContentType.Application.Json)
                // Sends an empty DTO so the PUT still carries a JSON body that matches its content
                // type.
                setBody(EmptyDTO())
            }.bodyAsText()
    }
}
