/*
 * Declares how the trip-finished screen state is loaded for a trip.
 */
package com.quasavio.ee.business.tripfinished

interface TripFinishedService {
  suspend fun loadUiState(tripId: Long): UiTripFinishedStateModel
}
