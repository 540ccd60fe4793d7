/*
 * Holds one snapshot of the sync screen: optional alert, input enablement, continue button state,
 * pending navigation and click callbacks.
 */
package com.quasavio.ee.shared.car_sharing.presentation.sync

import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState

/**
 * A null navigationEvent means no navigation is pending; callbacks travel inside the state so the
 * view calls them directly.
 */
data class CarSharingSyncUiState(
    val alertState: CarSharingAlertState?,
    val isInputEnabled: Boolean,
    val continueButtonState: CarSharingContinueButtonState,
    val navigationEvent: ViewModelEvent<CarSharingSyncNavigationDestination>?,
    val onRecoveryClicked: () -> Unit,
    val onBackClicked: () -> Unit,
)
