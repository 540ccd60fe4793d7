/*
 * Abstract contract that exposes the auto-search screen state as a read-only CommonStateFlow on
 * top of BaseViewModel.
 */
package com.quasavio.ee.shared.trip.presentation.auto_search

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class AutoSearchViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<AutoSearchUiState>
}
