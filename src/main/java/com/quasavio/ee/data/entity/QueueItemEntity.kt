/*
 * Bundles a queue entry's driver, vehicle, distance and tariff; taxi company, arrival time and
 * location may be null.
 */
package com.quasavio.ee.data.entity

data class QueueItemEntity(
    val driver: DriverEntity,
    val vehicle: VehicleEntity,
    val taxi_company: TaxiCompanyEntity?,
    val distance: DistanceEntity,
    val arriving_time_minutes: ArrivingTimeMinutesEntity?,
    val location: LocationEntity?,
    val tariff: QueueTariffEntity
)
