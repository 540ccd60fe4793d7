/*
 * Contract for the sign-up screen: one observable CarSharingSignUpUiState stream plus a separate
 * TextFieldUiState for each form field.
 */
package com.quasavio.ee.shared.car_sharing.presentation.signup

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

internal abstract class CarSharingSignUpViewModel: BaseViewModel() {
	/**
	 * Screen state flow; form field contents are held outside it, in the properties below.
	 */
	abstract val stateFlow: CommonStateFlow<CarSharingSignUpUiState>

	abstract val country: TextFieldUiState
	abstract val firstName: TextFieldUiState
	abstract val lastName: TextFieldUiState
	abstract val dateOfBirth: TextFieldUiState
	abstract val email: TextFieldUiState
	abstract val phone: TextFieldUiState

	abstract val idNumber: TextFieldUiState

	abstract val street: TextFieldUiState
	abstract val house: TextFieldUiState
	abstract val apartment: TextFieldUiState
	abstract val city: TextFieldUiState

	abstract val licenseNumber: TextFieldUiState
	/**
	 * Kept apart from country, so both can hold different values.
	 */
	abstract val licenseCountry: TextFieldUiState
	abstract val licenseExpiryDate: TextFieldUiState
}
