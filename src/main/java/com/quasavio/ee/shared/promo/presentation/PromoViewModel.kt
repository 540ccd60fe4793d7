/*
 * Abstract promo view model: subclasses supply the screen state as a CommonStateFlow and the state
 * of the promo-code text field.
 */
package com.quasavio.ee.shared.promo.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class PromoViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<PromoUiState>
    abstract val promoCodeTextFieldState: TextFieldUiState
}
