/*
 * Bundles the widget's booking groups with a navigation event wrapped in ViewModelEvent; the event
 * is nullable.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent

data class CarSharingBookingsWidgetUiState(
    val groups: List<CarSharingBookingGroupState>,
    val navigationEvent: ViewModelEvent<CarSharingBookingsWidgetNavigationDestination>?
)
