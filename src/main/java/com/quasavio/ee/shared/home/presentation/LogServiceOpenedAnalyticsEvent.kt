/*
 * Logs a service-opened analytics event from a coroutine; only CarSharing triggers one, and all
 * other service types are ignored.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core_services.domain.model.ServiceType

internal class LogServiceOpenedAnalyticsEvent(
    private val serviceType: ServiceType,
    private val viewModel: HomeViewModelImpl
) {
    suspend fun run() {
        when (serviceType) {
            ServiceType.CarSharing -> {
                viewModel.homeAnalytics.sendCarSharingServiceOpenedEvent()
            }
            else -> Unit
        }
    }
}
