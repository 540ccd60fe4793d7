package com.quasavio.ee.shared.core_services.domain.model

/**
 * Check whether the list of services has a specific service.
 *
 * @param type The service type to check for.
 * @return True if the list of services has the specified service, false otherwise.
 */
fun List<Service>.hasService(type: ServiceType): Boolean = any { it.type == type }

/**
 * Each getter rescans the whole list on every read; an empty list always gives false.
 */
val List<Service>.hasCarSharing: Boolean get() = hasService(ServiceType.CarSharing)

val List<Service>.hasFoodOrdering: Boolean get() = hasService(ServiceType.FoodOrdering)

val List<Service>.hasScooters: Boolean get() = hasService(ServiceType.Scooters)
