/*
 * Holds a nullable token amount attached to one unrated trip.
 */
package com.quasavio.ee.data.entity

data class UnratedTripTokens(
    val amount: Float?
)
