/*
 * Collects the tips view model's state only while the fragment's view lifecycle is at least
 * STARTED, and hands each state on to the trip screen.
 */
package com.quasavio.ee.presentation.activetrip

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal suspend fun TripFragment.collectTipsState(vm: TipsViewModel) {
    vm.stateFlow
        .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
        .onEach {
            // The details fragment gets the state before the trip view model gets the amount.
            detailsFragment.handleTipsState(it)
            viewModel.onTipsAmountChanged(it.amount)
        }.collect()
}
