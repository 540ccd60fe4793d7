package com.quasavio.ee.shared.car_sharing.presentation.home

/**
 * The bookings widget only opens the car-sharing web pages.
 */
sealed interface CarSharingBookingsWidgetNavigationDestination {
    data class ExternalBrowser(val url: String) : CarSharingBookingsWidgetNavigationDestination
}
