/*
 * Holds constant string keys for the core services, grouped by kind: text entries under Text, icon
 * names under Icon and image names under Image. Callers must use these exact strings, so any edit
 * to a value changes what gets looked up.
 */
package com.quasavio.ee.shared.core_services

object CoreServicesConstants {
    object Text {
        /**
         * Each service has a short button title key and a matching key with a _long suffix.
         */
        const val ScootersButtonTitle: String = "scooters_service_button_title"
        const val ScootersButtonTitleLong: String = "scooters_service_button_title_long"
        const val CarSharingButtonTitle: String = "carsharing_service_button_title"
        const val CarSharingButtonTitleLong: String = "carsharing_service_button_title_long"
        const val DeliveryButtonTitle: String = "delivery_service_button_title"
        const val DeliveryButtonTitleLong: String = "delivery_service_button_title_long"
        const val FoodOrderingButtonTitle: String = "foodordering_service_button_title"
        const val FoodOrderingButtonTitleLong: String = "foodordering_service_button_title_long"

        /**
         * Each of the three onboarding alerts has title, message, continue and cancel keys;
         * Delivery has no onboarding keys.
         */
        const val ScootersOnBoardingAlertTitle = "scooters_onboarding_alert_title"
        const val ScootersOnBoardingAlertMessage = "scooters_onboarding_alert_message"
        const val ScootersOnBoardingAlertPositiveButton = "scooters_onboarding_alert_continue"
        /**
         * All three negative button constants share one cancel key, so editing one alone makes its
         * alert differ.
         */
        const val ScootersOnBoardingAlertNegativeButton = "service_onboarding_alert_cancel"

        const val FoodOrderingOnBoardingAlertTitle = "foodordering_onboarding_alert_title"
        const val FoodOrderingOnBoardingAlertMessage = "foodordering_onboarding_alert_message"
        const val FoodOrderingOnBoardingAlertPositiveButton = "foodordering_onboarding_alert_continue"
        const val FoodOrderingOnBoardingAlertNegativeButton = "service_onboarding_alert_cancel"

        const val CarSharingOnBoardingAlertTitle = "carsharing_onboarding_alert_title"
        const val CarSharingOnBoardingAlertMessage = "carsharing_onboarding_alert_message"
        const val CarSharingOnBoardingAlertPositiveButton = "carsharing_onboarding_alert_continue"
        const val CarSharingOnBoardingAlertNegativeButton = "service_onboarding_alert_cancel"
    }

    object Icon {
        const val Scooters = "ic_scooters"
        /**
         * Only Scooters has a second icon, for a cluster pin.
         */
        const val ScootersClusterPin = "ic_scooter_cluster_pin"

        const val CarSharing = "ic_car_sharing"
        const val Delivery = "ic_delivery"
        const val FoodOrdering = "ic_food_ordering"
    }

    object Image {
        /**
         * Delivery has an icon but no image key.
         */
        const val Scooters = "img_scooters"

        const val CarSharing = "img_car_garage"
        const val FoodOrdering = "img_food_ordering"
    }
}
