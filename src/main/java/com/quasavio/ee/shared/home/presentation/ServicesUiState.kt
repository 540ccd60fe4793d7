/*
 * Gathers service items, clusters and an optional onboarding alert into one immutable state, and
 * maps each domain ServiceType to its UI type and string keys. Every mapping below is a `when`
 * expression over ServiceType, so adding a new type stops compilation until each mapping covers
 * it. Alert keys use a per-type prefix, while the negative button key is shared.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core_services.domain.model.ServiceType

data class ServicesUiState(
    val services: List<ServiceItemUiState> = emptyList(),
    val clusters: List<ServiceClusterUiState> = emptyList(),
    val onBoardingAlertState: ServiceOnBoardingAlertState? = null,
) {
    /**
     * Looks only at services, so a state with clusters but no items reports false.
     */
    val hasAnyService: Boolean
        get() = services.isNotEmpty()
}

/**
 * One-to-one mapping; each domain type has a same-named HomeServiceType.
 */
fun ServiceType.toUiType(): HomeServiceType {
    return when (this) {
        ServiceType.CarSharing -> HomeServiceType.CarSharing
        ServiceType.FoodOrdering -> HomeServiceType.FoodOrdering
        ServiceType.Scooters -> HomeServiceType.Scooters
        ServiceType.Delivery -> HomeServiceType.Delivery
    }
}

/**
 * Delivery returns an empty string here and in every alert key below.
 */
val ServiceType.onBoardingAlertImageKey: String
    get() = when (this) {
        ServiceType.CarSharing -> "img_car_garage"
        ServiceType.Delivery -> ""
        ServiceType.FoodOrdering -> "img_food_ordering"
        ServiceType.Scooters -> "img_scooters"
    }
val ServiceType.onBoardingAlertTitleKey: String
    get() = when (this) {
        ServiceType.CarSharing -> "carsharing_onboarding_alert_title"
        ServiceType.Delivery -> ""
        ServiceType.FoodOrdering -> "foodordering_onboarding_alert_title"
        ServiceType.Scooters -> "scooters_onboarding_alert_title"
    }
val ServiceType.onBoardingAlertMessageKey: String
    get() = when (this) {
        ServiceType.CarSharing -> "carsharing_onboarding_alert_message"
        ServiceType.Delivery -> ""
        ServiceType.FoodOrdering -> "foodordering_onboarding_alert_message"
        ServiceType.Scooters -> "scooters_onboarding_alert_message"
    }
val ServiceType.onBoardingAlertPositiveButtonKey: String
    get() = when (this) {
        ServiceType.CarSharing -> "carsharing_onboarding_alert_continue"
        ServiceType.Delivery -> ""
        ServiceType.FoodOrdering -> "foodordering_onboarding_alert_continue"
        ServiceType.Scooters -> "scooters_onboarding_alert_continue"
    }
/**
 * CarSharing, FoodOrdering and Scooters share one cancel key.
 */
val ServiceType.onBoardingAlertNegativeButtonKey: String
    get() = when (this) {
        ServiceType.CarSharing,
        ServiceType.FoodOrdering,
        ServiceType.Scooters -> "service_onboarding_alert_cancel"

        ServiceType.Delivery -> ""
    }

/**
 * Only Scooters has a cluster pin key; the other three types return an empty string.
 */
val ServiceType.clusterPinImageKey: String
    get() = when (this) {
        ServiceType.Scooters -> "ic_scooter_cluster_pin"
        ServiceType.CarSharing,
        ServiceType.Delivery,
        ServiceType.FoodOrdering -> ""
    }
