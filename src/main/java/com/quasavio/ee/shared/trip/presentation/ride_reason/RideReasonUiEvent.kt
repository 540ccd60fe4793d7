/*
 * Sealed event base, so a when over its subclasses can be exhaustive.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

sealed class RideReasonUiEvent
