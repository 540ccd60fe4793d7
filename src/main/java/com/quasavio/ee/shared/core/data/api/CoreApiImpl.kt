/*
 * Implements the core calls with a Ktor HttpClient: settings come from a GET with query parameters
 * and are decoded into AppSettingsDTO, and a pong is posted as JSON to a relative path.
 */
package com.quasavio.ee.shared.core.data.api

import com.quasavio.ee.shared.core.data.api.model.AppSettingsDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CoreApiImpl(
    private val client: HttpClient,
) : CoreApi {
    override suspend fun appSettings(
        appId: String,
        appVersion: String,
        platform: String,
        platformVersion: String,
        lat: String?,
        lng: String?,
    ): AppSettingsDTO {
        val call =
            client.get(
                urlString = "/api/v2/system/app-settings/client",
                block = {
                    parameter("app_id", appId)
                    parameter("version", appVersion)
                    parameter("platform", platform)
                    parameter("platform_version", platformVersion)

                    if (lat != null && lng != null) {
                        // Coordinates are sent only as a pair: lat "54.6" with a null lng sends
                        // neither.
                        parameter("lat", lat)
                        parameter("lng", lng)
                    }
                },
            )

        // Decodes the response into AppSettingsDTO through the client's configured converters.
        return call.body()
    }

    /**
     * The response text is read and then dropped, so the call returns only after the body has
     * arrived.
     */
    override suspend fun pong(apiVersion: String, body: PongDTO) {
        client.post(urlString = "/api/socket/client/pong_fn") {
            parameter("apiVersion", apiVersion)

            contentType(ContentType.Application.Json)
            setBody(body)
        }
            .bodyAsText()
    }
}
