/*
 * Declares the marketplace data contract: onboarding flags, order reads and writes, order
 * contacts, chat creation and a flow of marketplace events. Suspending calls report failure
 * through Result instead of throwing, while the flag and cached-order getters return plain values
 * without suspending.
 */
package com.quasavio.ee.shared.us_token.domain.repository

import com.quasavio.ee.shared.core.data.model.Order
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.us_token.domain.model.marketplace.Chat
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceEvent
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OrderContact
import kotlinx.coroutines.flow.Flow

interface MarketplaceRepository {
    fun getCachedMyOrders(): List<MarketplaceOrder>

    fun isOnboardingDoneFlow(): Flow<Boolean>

    fun isOnboardingDone(): Boolean

    fun finishOnboarding()

    fun isHowItWorksOnboardingDone(): Boolean

    fun finishHowItWorksOnboarding()

    fun eventsFlow(): Flow<MarketplaceEvent>

    /**
     * Each nullable filter and the nullable sort leave that criterion open; limit and offset page
     * through the results.
     */
    suspend fun getOrders(
        isMyOrders: Boolean?,
        type: MarketplaceOrderType?,
        limit: Int,
        offset: Int,
        order: Order?
    ): Result<List<MarketplaceOrder>>

    suspend fun getOrder(id: Long): Result<MarketplaceOrder>

    suspend fun createOrder(order: MarketplaceOrder): Result<MarketplaceOrder>

    suspend fun updateOrder(order: MarketplaceOrder): Result<MarketplaceOrder>

    suspend fun deleteOrder(id: Long): Result<Unit>

    /**
     * The token is nullable, so callers may ask for contacts without one.
     */
    suspend fun getOrderContacts(orderId: Long, token: SecurityToken?): Result<List<OrderContact>>

    suspend fun createChat(orderId: Long): Result<Chat>
}
