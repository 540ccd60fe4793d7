/*
 * Runs a two-step welcome screen for the marketplace and turns button taps into state changes and
 * one-off navigation events. The screen state lives in mStateFlow and is exposed as stateFlow.
 * Each state carries callbacks that call back into this class's internal handlers. Step one shows
 * the transferSma and transferRma amounts. Next moves to step two, whose Proceed button may finish
 * onboarding before navigation is sent through a buffered channel exposed as eventFlow.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.welcome

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishHowItWorksOnboarding
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferUiState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MarketplaceWelcomeViewModelImpl(
    getUsTokenConfig: GetUsTokenConfig,
    private val finishHowItWorksOnboarding: FinishHowItWorksOnboarding,
    private val log: Logger,
) : MarketplaceWelcomeViewModel() {

    /**
     * Config is read once at construction, so the formatted amounts stay fixed for this instance.
     */
    private val usTokenConfig = getUsTokenConfig()
    private val transferSma = usTokenConfig.transferSenderMinimalAmount
    private val transferRma = usTokenConfig.transferRecipientMinimalAmount

    /**
     * Must come after transferSma and transferRma, because property initializers run in order and
     * makeInitialState reads both.
     */
    private val mStateFlow = MutableStateFlow(makeInitialState())
    override val stateFlow = mStateFlow.cStateFlow()

    /**
     * A buffered channel holds events emitted before anyone collects, and receiveAsFlow hands each
     * event to a single collector.
     */
    private val eventChannel = Channel<MarketplaceWelcomeUiEvent>(Channel.BUFFERED)
    override val eventFlow = eventChannel.receiveAsFlow().cFlow()

    private fun makeInitialState(): MarketplaceWelcomeUiState {
        val descriptionI = uiTextResource(
            "marketplace_onboarding_step_1_desc_i",
            UsTokenTransferUiState.formatRequirementAmount(transferSma),
        )
        val descriptionIi = uiTextResource(
            "marketplace_onboarding_step_1_desc_ii",
            UsTokenTransferUiState.formatRequirementAmount(transferRma),
        )
        return MarketplaceWelcomeUiState(
            step = MarketplaceWelcomeStep.One(descriptionI, descriptionIi),
            buttonState = MarketplaceActionButtonUiState(
                title = uiTextResource("form_button_next"),
                onClick = { onNextClick() },
            ),
            isDoNotShowAgainOn = false,
            onDoNotShowAgainToggle = { toggleDoNotShowAgain() },
            onBackClick = { onBackClick() },
        )
    }

    internal fun toggleDoNotShowAgain() {
        mStateFlow.update { state ->
            val doNotShowAgainOn = !state.isDoNotShowAgainOn
            // Logs both the old and the new value of the toggle.
            log.i { "Toggle do not show again. ${state.isDoNotShowAgainOn} -> $doNotShowAgainOn." }
            state.copy(isDoNotShowAgainOn = doNotShowAgainOn)
        }
    }

    internal fun onBackClick() {
        when (stateFlow.value.step) {
            is MarketplaceWelcomeStep.One -> sendEvent(MarketplaceWelcomeUiEvent.OnNavigateBack)
            is MarketplaceWelcomeStep.Two -> mStateFlow.update { makeInitialState() }
        }
    }

    internal fun onNextClick() {
        // copy keeps the toggle and back callbacks and replaces only the step and the button.
        mStateFlow.update { state ->
            state.copy(
                step = MarketplaceWelcomeStep.Two(),
                buttonState = MarketplaceActionButtonUiState(
                    title = uiTextResource("marketplace_onboarding_button_proceed"),
                    onClick = { onProceedClick() },
                ),
            )
        }
    }

    internal fun onProceedClick() {
        // The toggle is read at tap time, and onboarding is finished before the navigation event
        // is queued.
        if (stateFlow.value.isDoNotShowAgainOn) {
            finishHowItWorksOnboarding()
        }
        sendEvent(MarketplaceWelcomeUiEvent.OnNavigateToCreateOrder)
    }

    private fun sendEvent(event: MarketplaceWelcomeUiEvent) {
        // Sending in a coroutine keeps handlers non-suspending, and send waits only once the
        // buffer is full.
        scope.launch {
            log.i { "Sending $event event." }
            eventChannel.send(event)
        }
    }
}
