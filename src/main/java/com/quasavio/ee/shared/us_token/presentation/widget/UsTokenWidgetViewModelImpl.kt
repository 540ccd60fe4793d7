/*
 * Turns a stream of token details into widget UI state. On construction it subscribes to the
 * details flow in the view model's scope. Each emission that differs from the previous one is
 * mapped into a UsTokenState and written into one private mutable state flow, which stateFlow
 * exposes read-only.
 */
package com.quasavio.ee.shared.us_token.presentation.widget

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

internal class UsTokenWidgetViewModelImpl(
    getUsTokensDetailsFlow: GetUsTokensDetailsFlow,
    private val log: Logger
) : UsTokenWidgetViewModel() {

    /**
     * Starts with usTokenState null, so observers see no token data before the first emission.
     */
    private val _stateFlow = MutableStateFlow(UsTokenWidgetUiState())
    override val stateFlow: CommonStateFlow<UsTokenWidgetUiState> = _stateFlow.cStateFlow()

    init {
        getUsTokensDetailsFlow()
            .distinctUntilChanged()
            .onEach { updateUsTokenState(it) }
            .launchIn(scope)
    }

    private fun updateUsTokenState(tokenDetails: UsTokensDetails?) {
        log.i { "updating USToken state" }
        // update swaps the value atomically. Only usTokenState changes, and null details clear it.
        // The animation fields keep their values, and onClick keeps its default no-op.
        _stateFlow.update {
            it.copy(
                usTokenState = if (tokenDetails != null) UsTokenState(
                    collectingEnabled = tokenDetails.collectingEnabled,
                    tokensText = UsTokenUiState.formattedTokens(tokenDetails.totalAmount),
                    progress = tokenDetails.nextTokenProgress,
                    showOnboarding = tokenDetails.showOnboarding,
                    showRegistrationBadge = tokenDetails.showRegistrationBadge
                ) else null
            )
        }
    }
}
