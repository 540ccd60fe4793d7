package com.quasavio.ee.shared.core_services.domain.model

/**
 * Represents different service types, such as car sharing, food ordering, etc.
 */
enum class ServiceType {
    /**
     * hasService compares entries by identity, so their declared order never affects it.
     */
    CarSharing,
    FoodOrdering,
    Scooters,
    Delivery;
}
