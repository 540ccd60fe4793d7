/*
 * Collector that passes token configs downstream unchanged, but only when their idToken is
 * present.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import kotlinx.coroutines.flow.FlowCollector

internal class TokenConfigFilterCollector(
    private val downstream: FlowCollector<TokenRepository.Config>,
) : FlowCollector<TokenRepository.Config> {

    override suspend fun emit(value: TokenRepository.Config) {
        // Only null is filtered out, so an empty but non-null idToken still passes.
        if (value.idToken != null) {
            downstream.emit(value)
        }
    }
}
