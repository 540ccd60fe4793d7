/*
 * Immutable snapshot of the sign-up screen: display data, optional alert and date-picker overlays,
 * a pending navigation event, and callbacks the UI calls on user actions.
 */
package com.quasavio.ee.shared.car_sharing.presentation.signup

import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingAlertState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingContinueButtonState
import com.quasavio.ee.shared.car_sharing.presentation.common.CarSharingDatePickerState
import com.quasavio.ee.shared.core.domain.model.Country
import com.quasavio.ee.shared.core.util.UiText

/**
 * Being a data class, copy() builds each new state; equals also compares the lambda fields, which
 * for lambdas usually means by identity.
 */
internal data class CarSharingSignUpUiState(
	val alertState: CarSharingAlertState?,
	val datePickerState: CarSharingDatePickerState?,
	val step: CarSharingSignUpStep,
	val title: UiText,
	val isInputEnabled: Boolean,
	val continueButtonState: CarSharingContinueButtonState,
	val navigationEvent: ViewModelEvent<CarSharingSignUpNavigationDestination>?,
	val onCountrySelected: (Country) -> Unit,
	val onDateOfBirthClicked: () -> Unit,
	val onLicenseExpiryDateClicked: () -> Unit,
	val onCountryClicked: () -> Unit,
	val onSyncClicked: () -> Unit,
	val onBackClicked: () -> Unit
)
