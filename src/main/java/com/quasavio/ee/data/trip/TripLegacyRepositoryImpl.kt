/*
 * Returns the active trip's category title from the app-wide trip repository, or null if any link
 * in that chain is missing.
 */
package com.quasavio.ee.data.trip

import com.quasavio.ee.App
import com.quasavio.ee.shared.trip.domain.repository.TripLegacyRepository

class TripLegacyRepositoryImpl : TripLegacyRepository {
  override fun activeTripCategory(): String? {
    return App.repositoryProvider.trip.activeTrip()?.task?.category?.title
  }
}
