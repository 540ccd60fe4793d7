/*
 * Wraps a nullable list of unrated trips, so null and empty are distinct cases.
 */
package com.quasavio.ee.data.entity

data class UnratedTripsEntity(
    val unrated_tasks: List<UnratedTripEntity>?
)
