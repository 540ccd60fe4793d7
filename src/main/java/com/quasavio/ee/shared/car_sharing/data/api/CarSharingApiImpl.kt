package com.quasavio.ee.shared.car_sharing.data.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The car-sharing service has its own host, so paths are joined to baseUrl here; the client is the
 * app's default (authorized) one, whose validator turns error replies into ResponseException.
 */
internal class CarSharingApiImpl(
    private val baseUrl: String,
    private val client: HttpClient,
) : CarSharingApi {
    override suspend fun searchCars(body: CarSearchBodyDTO): CarSearchResponseDTO {
        return client.post("$baseUrl/api/cars/search") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun syncAutoleviAccount(
        body: SyncAutoleviAccountRequestBodyDTO,
    ): SyncAutoleviAccountResponseDTO {
        return client.post("$baseUrl/api/users/sync") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun signUpToAutolevi(
        body: SignUpToAutoleviRequestBodyDTO,
    ): SignUpToAutoleviResponseDTO {
        return client.post("$baseUrl/api/users/register") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }
}
