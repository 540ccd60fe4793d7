/*
 * Declares a view model base that exposes the tips UI state as a CommonStateFlow together with its
 * currency, both supplied by subclasses.
 */
package com.quasavio.ee.shared.trip.presentation.tips

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class TipsViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<TipsUiState>
    abstract val currency: Currency
}
