/*
 * Declares the suspend calls for marketplace orders: a paged order list, order create, update and
 * delete, chat creation and an order contact lookup. Results come back as DTOs, and callers must
 * run inside a coroutine.
 */
package com.quasavio.ee.shared.us_token.data.api

import com.quasavio.ee.shared.core.data.api.model.SecurityTokenParam
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceCreateChatBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceCreateChatResponseDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrdersDTO
import com.quasavio.ee.shared.us_token.data.api.dto.OrderContactsDTO

interface MarketplaceApi {
    /**
     * limit and offset are always required, while type, myOrders and order may each be null.
     */
    suspend fun getOrders(
        type: Int?, myOrders: Boolean?, limit: Int, offset: Int, order: String?
    ): MarketplaceOrdersDTO

    suspend fun createOrder(body: MarketplaceOrderBodyDTO): MarketplaceOrderDTO
    /**
     * Takes the same body type as createOrder; id selects the order to change.
     */
    suspend fun updateOrder(id: Long, body: MarketplaceOrderBodyDTO): MarketplaceOrderDTO
    suspend fun deleteOrder(id: Long)
    suspend fun createChat(body: MarketplaceCreateChatBodyDTO): MarketplaceCreateChatResponseDTO
    /**
     * securityToken is nullable, so a lookup can be made without one.
     */
    suspend fun orderContacts(
        orderId: Long,
        securityToken: SecurityTokenParam?,
    ): OrderContactsDTO
}
