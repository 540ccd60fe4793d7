/*
 * Logs a per-service analytics event through run: FoodOrdering and Scooters each send their own
 * event, and any other service type sends none.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core_services.domain.model.ServiceType

internal class LogServiceOpenedExternallyAnalyticsEvent(
    private val serviceType: ServiceType,
    private val viewModel: HomeViewModelImpl
) {
    suspend fun run() {
        when (serviceType) {
            ServiceType.FoodOrdering -> {
                viewModel.homeAnalytics.sendFoodServiceOpenedEvent()
            }
            ServiceType.Scooters -> {
                // Scooters also pass the view model's current location coordinates.
                viewModel.homeAnalytics.sendScootersServiceOpenedEvent(
                    viewModel.locationLat,
                    viewModel.locationLng
                )
            }
            else -> Unit
        }
    }
}
