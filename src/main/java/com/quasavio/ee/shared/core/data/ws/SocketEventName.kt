/*
 * Lists the socket event types the app recognizes, each paired with the exact name it arrives
 * under.
 */
package com.quasavio.ee.shared.core.data.ws

/**
 * SocketEventsManager compares value for exact, case-sensitive equality with incoming names and
 * drops any name not listed here, so a new server event needs an entry before anyone can observe
 * it.
 */
enum class SocketEventName(val value: String) {

    DealNeedExpired(value = "need_expired"),

    DealNeedVisibilityUpdate(value = "need_visibility_update"),
    DealNeedOfferCreated(value = "need_offer_created"),
    DealNeedOfferCancelled(value = "need_offer_cancelled"),

    UsTokenTokensReceived(value = "tokens_received"),
    UsTokenMarketplaceOrderUpdated(value = "order_updated"),

    TripRequestingDriver(value = "requesting_driver"),
    TripRequestRejectedV2(value = "request_rejected_v2"),
    TripRequestTimeoutV2(value = "request_timeout_v2"),
    TripTaskAssigned(value = "task_assigned"),
    TripTaskUnassigned(value = "task_unassigned"),
    TripTaskCancelled(value = "task_canceled"),
    TripRefreshScheduledTasks(value = "refresh_scheduled_tasks_list"),

    PaymentNewClientBonus(value = "new_client_bonus"),
}
