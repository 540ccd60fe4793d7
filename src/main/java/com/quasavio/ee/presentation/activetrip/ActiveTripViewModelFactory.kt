/*
 * Builds a new ActiveTripViewModelImpl for the given trip id on every call, as a plain function
 * object.
 */
package com.quasavio.ee.presentation.activetrip

import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripViewModelImpl

class ActiveTripViewModelFactory :
    (Long) -> ActiveTripViewModelImpl {
    override fun invoke(tripId: Long): ActiveTripViewModelImpl = ActiveTripViewModelImpl(tripId)
}
