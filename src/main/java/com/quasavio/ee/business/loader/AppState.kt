/*
 * Startup result: running-trip flag, trip id and payment-method prompt flag.
 */
package com.quasavio.ee.business.loader

data class AppState(
    val hasRunningTask: Boolean,
    val tripId: Long?,
    val shouldAskForPaymentMethod: Boolean,
)
