/*
 * Wraps a Ktor HttpClient to implement MarketplaceApi for token marketplace orders, chats and
 * order contacts. Each method sends one request to a relative path under /api/v5/tokens, so the
 * client must already have a base URL. Each method also deserializes the response with body() into
 * the DTO that its signature returns. The calls share no state beyond the client and need no
 * particular order.
 */
package com.quasavio.ee.shared.us_token.data.api

import com.quasavio.ee.shared.core.data.api.EmptyDTO
import com.quasavio.ee.shared.core.data.api.model.SecurityTokenParam
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceCreateChatBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceCreateChatResponseDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrdersDTO
import com.quasavio.ee.shared.us_token.data.api.dto.OrderContactsDTO
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

class MarketplaceApiImpl(private val client: HttpClient) : MarketplaceApi {

    override suspend fun getOrders(
        type: Int?,
        myOrders: Boolean?,
        limit: Int,
        offset: Int,
        order: String?,
    ): MarketplaceOrdersDTO {
        return client.get("/api/v5/tokens/orders") {
            // Ktor's parameter() appends nothing when the value is null, so a null type, myOrders
            // or order is left out of the query string instead of being sent empty.
            parameter("type", type)
            parameter("my_orders", myOrders)
            parameter("limit", limit)
            parameter("offset", offset)
            parameter("order", order)
        }.body()
    }

    override suspend fun createOrder(body: MarketplaceOrderBodyDTO): MarketplaceOrderDTO {
        return client.post("/api/v5/tokens/order") {
            // The JSON content type is set so that setBody serializes the DTO as JSON, given a
            // JSON content negotiation plugin on the client.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun updateOrder(id: Long, body: MarketplaceOrderBodyDTO): MarketplaceOrderDTO {
        return client.put("/api/v5/tokens/order/$id") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun deleteOrder(id: Long) {
        // The response body is read and discarded.
        client.delete("/api/v5/tokens/order/$id").bodyAsText()
    }

    override suspend fun createChat(body: MarketplaceCreateChatBodyDTO): MarketplaceCreateChatResponseDTO {
        return client.post("/api/v5/tokens/marketplace/chats") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    override suspend fun orderContacts(
        orderId: Long,
        securityToken: SecurityTokenParam?
    ): OrderContactsDTO {
        return client.post("/api/v5/tokens/orders/$orderId/contacts") {
            contentType(ContentType.Application.Json)
            // The caller supplies both the header name and its value, so a null securityToken
            // sends the request with no extra header.
            securityToken?.let {
                header(it.header, it.token)
            }
            // An empty DTO still gives this POST a JSON body, even though the request carries no
            // fields.
            setBody(EmptyDTO())
        }.body()
    }
}
