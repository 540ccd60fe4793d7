/*
 * Payload-free singleton event; data object generates its equals and toString.
 */
package com.quasavio.ee.shared.trip.presentation.ride_reason

data object OnReasonNotRequired : RideReasonUiEvent()
