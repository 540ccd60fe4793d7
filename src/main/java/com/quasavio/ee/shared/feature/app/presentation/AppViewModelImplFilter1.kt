/*
 * Wraps a source flow of token configs so that each collect subscribes to the source through an
 * AppViewModelImplFilter1Collector around the downstream collector.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppViewModelImplFilter1(
    private val source: Flow<TokenRepository.Config>,
) : Flow<TokenRepository.Config> {
    override suspend fun collect(collector: FlowCollector<TokenRepository.Config>) {
        source.collect(AppViewModelImplFilter1Collector(collector))
    }
}
