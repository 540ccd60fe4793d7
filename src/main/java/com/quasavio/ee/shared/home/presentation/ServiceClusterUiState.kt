/*
 * Pairs a ServiceCluster with its UI type, image key, latitude, longitude and a click callback.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core_services.domain.model.ServiceCluster

data class ServiceClusterUiState(
    val type: HomeServiceType,
    val imageKey: String,
    val lat: Double,
    val lng: Double,
    val data: ServiceCluster,
    val onClick: () -> Unit,
)
