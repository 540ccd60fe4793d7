/*
 * Groups a task with its optional route, driver, vehicle, estimation, taxi company, tariff and
 * tokens, and only task is required.
 */
package com.quasavio.ee.data.entity

import com.quasavio.ee.shared.feature.trip.domain.model.TripRoute

data class CurrentTaskEntity(
    val task: CurrentTaskInfoEntity,
    val route: TripRoute? = null,
    val driver: CurrentTaskDriverEntity?,
    val vehicle: CurrentTaskVehicleEntity?,
    val estimation: CurrentTaskEstimationEntity?,
    val taxi_company: CurrentTaskTaxiCompanyEntity?,
    val tariff: CurrentTaskTariffEntity?,
    val tokens: CurrentTaskTokensEntity?,
)
