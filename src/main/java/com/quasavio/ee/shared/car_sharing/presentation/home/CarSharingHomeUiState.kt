/*
 * Holds one immutable snapshot of the car-sharing home screen: display mode, bottom sheet,
 * optional alert and date or time picker states, the car list, a loading flag, a navigation event,
 * and the callbacks the UI invokes for user actions.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingTimePickerState
import com.quasavio.ee.shared.car_sharing.presentation.model.DisplayMode

data class CarSharingHomeUiState(
    val displayMode: DisplayMode,
    val bottomSheetState: CarSharingHomeBottomSheetState,
    val alertState: CarSharingAlertState?,
    val datePickerState: CarSharingDatePickerState?,
    val timePickerState: CarSharingTimePickerState?,
    val cars: List<CarListItem>,
    val isLoading: Boolean,
    val navigationEvent: ViewModelEvent<CarSharingHomeNavigationDestination>?,
    val onBottomSheetDismissed: (() -> Unit)?,
    val onBackClicked: () -> Unit,
    val onToggleDisplayModeClicked: () -> Unit,
    val onDisplayMapClicked: () -> Unit,
)
