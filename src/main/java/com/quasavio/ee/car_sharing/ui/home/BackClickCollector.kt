/*
 * Turns each Unit a collected flow emits into a back click on the home UI state, which is read
 * fresh from the Compose State on every emission.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.runtime.State
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeUiState
import kotlinx.coroutines.flow.FlowCollector

private class BackClickCollector<T>(
    private val state: State<CarSharingHomeUiState>,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        state.value.onBackClicked()
    }
}
