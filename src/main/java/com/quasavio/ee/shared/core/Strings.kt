/*
 * Holds lookup keys rather than display text, grouped for payment methods, trip cost titles and
 * trip states.
 */
package com.quasavio.ee.shared.core

object Strings {
    /**
     * These five keys follow the payment method ids 0 to 4 that PaymentUtils maps.
     */
    const val PM_CASH = "filter_cash_payment"
    const val PM_CARD_TERMINAL = "filter_card_terminal"
    const val PM_CREDIT_CARD = "filter_credit_card"
    const val PM_CONTRACT = "filter_contract_payment"
    const val PM_MOBILE = "filter_mobile_payment"

    const val TRIP_CANCELLATION_FEE_TITLE = "trip_cancellation_fee_title"
    const val TRIP_DETAILS_COST_TITLE = "trip_details_cost_title"

    const val TRIP_STATE_COMPLETED = "trip_state_completed"
    const val TRIP_STATE_CANCELLED_BY_CLIENT = "trip_state_cancelled_by_client"
    const val TRIP_STATE_CANCELLED_BY_DRIVER = "trip_state_cancelled_by_driver"
}
