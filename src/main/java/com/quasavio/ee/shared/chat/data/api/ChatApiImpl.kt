/*
 * Fetches a chat token by POSTing an empty JSON body to the token endpoint through the injected
 * Ktor client, deserializing the response into ChatTokenDTO. Nothing here catches errors, so
 * exceptions from the client or body() reach the caller.
 */
package com.quasavio.ee.shared.chat.data.api

import com.quasavio.ee.shared.chat.data.api.dto.ChatTokenDTO
import com.quasavio.ee.shared.core.data.api.EmptyDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ChatApiImpl(
    private val client: HttpClient,
) : ChatApi {
    override suspend fun getToken(): ChatTokenDTO {
        return client.post {
            url("/api/v5/getstream/token")
            contentType(ContentType.Application.Json)
            setBody(EmptyDTO())
        }.body()
    }
}
