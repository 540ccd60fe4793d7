/*
 * Drives a two-step stakeholder onboarding screen by switching the exposed state between a shares
 * step and a token step. Each state object carries callbacks bound to this class, so the UI moves
 * between steps by invoking them. From the token step, registering now or later calls
 * finishOnboarding, then emits a one-off navigation event through a channel kept apart from the
 * state.
 */
package com.quasavio.ee.shared.us_token.presentation.stakeholder

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.UsTokenConstants
import com.quasavio.ee.shared.us_token.domain.use_case.FinishStakeholderOnboarding
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class StakeholderOnboardingViewModelImpl(
    private val getUsername: GetUsername,
    private val finishOnboarding: FinishStakeholderOnboarding,
    private val log: Logger,
) : StakeholderOnboardingViewModel() {

    /**
     * Starts on the shares step, whose only callback advances to the token step.
     */
    private val mStateFlow = MutableStateFlow<StakeholderOnboardingUiState>(
        StakeholderOnboardingSharesUiState(onStateUpdate = ::moveToTokenStep)
    )
    override val stateFlow: CommonStateFlow<StakeholderOnboardingUiState> = mStateFlow.cStateFlow()

    /**
     * Buffered, so sends usually do not suspend; receiveAsFlow hands each event to a single
     * collector once, unlike the state flow, which replays its latest value.
     */
    private val eventChannel = Channel<StakeholderOnboardingUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<StakeholderOnboardingUiEvent> = eventChannel.receiveAsFlow().cFlow()

    internal fun moveToSharesStep() {
        // The lambda ignores the current state, so each call replaces it wholesale, even when
        // already on the shares step.
        mStateFlow.update {
            log.i("Move to shares step.")
            StakeholderOnboardingSharesUiState(onStateUpdate = ::moveToTokenStep)
        }
    }

    internal fun moveToTokenStep() {
        mStateFlow.update {
            log.i("Move to token step.")
            StakeholderOnboardingTokenUiState(
                onStateUpdate = ::moveToSharesStep,
                onRegisterTokenClick = ::registerAtTokenRegistry,
                onRegisterLaterClick = ::registerLater,
            )
        }
    }

    internal fun registerAtTokenRegistry() {
        // Runs before the username lookup, so it is called whichever navigation event follows.
        finishOnboarding()
        val username = getUsername()

        // Without a username or registry URL there is nowhere to go but back.
        val url = username?.let { UsTokenConstants.tokenRegistryUrl(it) }
        url?.let {
            sendEvent(StakeholderOnboardingUiEvent.OnNavigateToTokenRegistry(url))
        } ?: sendEvent(StakeholderOnboardingUiEvent.OnNavigateBack)
    }

    internal fun registerLater() {
        finishOnboarding()
        sendEvent(StakeholderOnboardingUiEvent.OnNavigateBack)
    }

    private fun sendEvent(event: StakeholderOnboardingUiEvent) {
        // Sending inside a coroutine lets these non-suspending callbacks emit events.
        scope.launch {
            log.i("Send $event event.")
            eventChannel.send(event)
        }
    }
}
