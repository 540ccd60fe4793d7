/*
 * Posts the token body as JSON through the injected Ktor client and ignores the response content.
 */
package com.quasavio.ee.shared.feature.notification.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

class NotificationApiImpl(
    private val client: HttpClient
): NotificationApi {
    /**
     * The reply is read as text and then dropped, so callers get no result.
     */
    override suspend fun postPNToken(body: PostTokenBodyDTO?) {
        client.post("/api/v4/app/environment") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.bodyAsText()
    }

}
