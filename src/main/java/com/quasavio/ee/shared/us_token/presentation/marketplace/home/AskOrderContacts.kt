/*
 * Creates a chat for an order's id; on success it sends a navigation event to that chat, and on
 * failure it hands the error to the error manager.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import kotlinx.coroutines.flow.update

private suspend fun MarketplaceHomeViewModelImpl.askOrderContacts(order: MarketplaceOrder) {
    log.i { "Ask order contacts. Id: ${order.id}" }
    // This runs before createChat, so the event is sent even when chat creation fails.
    analytics.sendAskContactsEvent(order, stateFlow.value.tokensAmount)
    log.i { "Create chat" }
    createChat(order.id).apply {
        onSuccess {
            log.i { "Create chat succeeded" }
            sendEvent(MarketplaceHomeUiEvent.OnNavigateToChat(it.id))
            // Cleared only on success; a failed attempt leaves orderSheetState unchanged.
            mStateFlow.update { it.copy(orderSheetState = null) }
        }
        onFailure {
            log.e { "Create chat failed. Error: ${it.message}" }
            errorManager.pushError(it)
        }
    }
}
