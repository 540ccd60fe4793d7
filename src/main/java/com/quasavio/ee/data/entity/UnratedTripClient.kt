/*
 * Holds a client's earned bonus and bonus balance for an unrated trip; both may be null.
 */
package com.quasavio.ee.data.entity

data class UnratedTripClient(
    val earned_bonus: Float?,
    val bonus_balance: Float?
)
