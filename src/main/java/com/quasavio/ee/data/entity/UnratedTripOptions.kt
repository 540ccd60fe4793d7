/*
 * Holds a nullable string for the time up to which tips are available.
 */
package com.quasavio.ee.data.entity

data class UnratedTripOptions(
    val tips_available_until_at: String?
)
