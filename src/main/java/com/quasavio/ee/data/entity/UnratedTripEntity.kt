/*
 * Groups one unrated trip's driver, task, client, currency, options and tokens; only the task and
 * client are non-null.
 */
package com.quasavio.ee.data.entity

data class UnratedTripEntity(
    val driver: UnratedTripDriver?,
    val task: UnratedTripInfo,
    val client: UnratedTripClient,
    val currency: CurrencyEntity?,
    val options: UnratedTripOptions?,
    val tokens: UnratedTripTokens?
)
