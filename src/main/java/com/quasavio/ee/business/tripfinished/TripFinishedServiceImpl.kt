/*
 * Builds the trip-finished screen state by reading an unrated trip from the repository and
 * formatting its client's earned and total bonus with the currency sign.
 */
package com.quasavio.ee.business.tripfinished

import com.quasavio.ee.data.trip.TripRepository
import com.quasavio.ee.util.log.L

class TripFinishedServiceImpl(
  private val tripRepository: TripRepository,
): TripFinishedService {

  init { L.d(TAG, "init") }

  override suspend fun loadUiState(tripId: Long): UiTripFinishedStateModel {
    L.d(TAG, "loadUiState[tripId:$tripId]")
    // A null trip or missing client makes both bonuses null.
    val trip = tripRepository.unratedTrip(tripId)
    val currency = trip?.currency?.sign ?: ""
    // A zero earned bonus becomes null; 12.5 formats as 12.50 followed by the sign.
    val earnedBonus = trip?.client?.earned_bonus?.takeIf { it != 0f }
      ?.let { String.format("%.2f%s", it, currency) }
    val totalBonus = trip?.client?.bonus_balance
      ?.let { String.format("%.2f%s", it, currency) }
    return UiTripFinishedStateModel(
      earnedBonus = earnedBonus,
      totalBonus = totalBonus,
    )
  }

  companion object {
    private const val TAG = "TripFinishedService"
  }
}
