package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import kotlinx.coroutines.flow.FlowCollector

internal class AppViewModelImplFilter1Collector(
    private val downstream: FlowCollector<TokenRepository.Config>,
) : FlowCollector<TokenRepository.Config?> {

    override suspend fun emit(value: TokenRepository.Config?) {
        // The filter { it != null } step of AppViewModelImpl: only a present config is passed on.
        if (value != null) {
            downstream.emit(value)
        }
    }
}
