/*
 * Drives the communication preferences screen: it holds one mutable UI state, fills it from the
 * preferences flow and turns clicks into use-case calls. Loading first reads the onboarding flag
 * once, which may switch the state into onboarding mode, and only then starts observing
 * preferences. The switches shown for each group come from what that flow emits, not from what the
 * user tapped. Toggle, accept-all and reject-all requests share one job slot, so a new request
 * cancels any update still running. When onboarding is closed or the view model is cleared,
 * preferences that are still entirely unset are rejected.
 */
package com.quasavio.ee.shared.account.presentation.communication_preferences

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferences
import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesType
import com.quasavio.ee.shared.account.domain.model.orDefault
import com.quasavio.ee.shared.account.domain.use_case.AcceptAllCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.GetCommunicationPreferencesFlow
import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import com.quasavio.ee.shared.account.domain.use_case.RejectAllCommunicationPreferences
import com.quasavio.ee.shared.account.domain.use_case.UpdateCommunicationPreferences
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update

internal class CommunicationPreferencesViewModelImpl(
    private val appScope: CoroutineScope,
    private val getPreferencesFlow: GetCommunicationPreferencesFlow,
    private val updatePreferences: UpdateCommunicationPreferences,
    private val acceptAllPreferences: AcceptAllCommunicationPreferences,
    private val rejectAllPreferences: RejectAllCommunicationPreferences,
    private val isOnboardingRequiredFlow: IsCommunicationPreferencesOnboardingRequiredFlow,
    private val log: Logger,
) : CommunicationPreferencesViewModel() {
    /**
     * Starts with every channel off and loading true. onCloseOnboardingClick does nothing until
     * showOnboarding replaces it.
     */
    private val mStateFlow = MutableStateFlow(
        CommunicationPreferencesUiState(
            loading = true,
            marketing = makeGroupState(CommunicationPreferencesType.MARKETING),
            promotion = makeGroupState(CommunicationPreferencesType.PROMOTIONS),
            recommendation = makeGroupState(CommunicationPreferencesType.RECOMMENDATIONS),
            isOnboarding = false,
            onboardingState = null,
            showOnboardingCompletedAlert = false,
            onCloseOnboardingClick = {  },
            onCheckAllClick = ::checkAll,
            onUncheckAllClick = ::uncheckAll,
        )
    )

    override val stateFlow: CommonStateFlow<CommunicationPreferencesUiState> = mStateFlow.cStateFlow()

    /**
     * Shared by checkAll, uncheckAll and updatePreferences. Each one cancels the previous job
     * before storing its own, so only the latest request keeps running.
     */
    private var updatePreferencesJob: Job? = null

    init {
        loadData()
    }

    private fun loadData() {
        // Both steps run in one coroutine. The preferences flow is not collected until the
        // onboarding flow has emitted its first value.
        scope.launch {
            // take(1) reads the flag once, so later changes to it do not reopen onboarding.
            isOnboardingRequiredFlow().take(1).collect {
                if (it.or(false)) {
                    showOnboarding()
                }
            }

            log.i { "Observing preferences." }
            // Each non-null emission overwrites all three groups, using orDefault() for any
            // missing group. It also stores the raw groups in data, which
            // setOnboardingCompletedIfNeeded inspects.
            getPreferencesFlow(refresh = true)
                .filterNotNull()
                .collect { groups ->
                    log.i { "Preferences changed." }

                    mStateFlow.update {
                        it.copy(
                            loading = false,
                            marketing = it.marketing.updated(prefs = groups.marketing.orDefault()),
                            promotion = it.promotion.updated(prefs = groups.promotions.orDefault()),
                            recommendation = it.recommendation.updated(prefs = groups.recommendations.orDefault()),
                            data = groups,
                        )
                    }
                }
        }
    }

    /**
     * Binds the three onboarding buttons and the real close handler. They stay in the state until
     * a later update replaces them.
     */
    private fun showOnboarding() {
        log.i { "Show onboarding." }

        mStateFlow.update {
            it.copy(
                isOnboarding = true,
                onboardingState = CommunicationPreferencesOnboardingUiState(
                    onAcceptAllClick = ::onOnboardingAcceptAllClick,
                    onCustomizeClick = ::onOnboardingCustomizeClick,
                    onRejectAllClick = ::onOnboardingRejectAllClick,
                ),
                onCloseOnboardingClick = ::onCloseOnboardingClick,
            )
        }
    }

    /**
     * Every click lambda captures type, so one handler per channel serves all three groups.
     */
    private fun makeGroupState(type: CommunicationPreferencesType): CommunicationPreferencesGroupUiState =
        CommunicationPreferencesGroupUiState(
            title = uiTextResource(type.titleKey),
            description = uiTextResource(type.descriptionKey),
            emailIsOn = false,
            smsIsOn = false,
            pushIsOn = false,
            onEmailClicked = { onEmailClicked(type) },
            onSmsClicked = { onSmsClicked(type) },
            onPushClicked = { onPushClicked(type) },
        )

    /**
     * Reads the latest snapshot, so a toggle starts from whatever the last preferences emission
     * wrote.
     */
    private fun statePreferences(type: CommunicationPreferencesType): CommunicationPreferencesGroupUiState = mStateFlow.value.run {
        when (type) {
            CommunicationPreferencesType.MARKETING -> marketing
            CommunicationPreferencesType.PROMOTIONS -> promotion
            CommunicationPreferencesType.RECOMMENDATIONS -> recommendation
        }
    }

    private fun onOnboardingAcceptAllClick() {
        log.i { "Onboarding AcceptAll clicked." }

        checkAll()
        showOnboardingCompletedAlert()
    }

    /**
     * Only clears onboardingState. isOnboarding stays true and the close handler stays bound, so
     * closing later still runs the completion check.
     */
    private fun onOnboardingCustomizeClick() {
        log.i { "Onboarding Customize clicked." }

        mStateFlow.update {
            it.copy(
                onboardingState = null,
            )
        }
    }

    private fun onOnboardingRejectAllClick() {
        log.i { "Onboarding RejectAll clicked." }

        uncheckAll()
        showOnboardingCompletedAlert()
    }

    /**
     * Closing without a choice can still reject all preferences when none are set yet.
     */
    private fun onCloseOnboardingClick() {
        log.i { "Close onboarding clicked." }

        setOnboardingCompletedIfNeeded()
        showOnboardingCompletedAlert()
    }

    private fun showOnboardingCompletedAlert() {
        log.i { "Show OnboardingCompleted alert." }

        mStateFlow.update {
            it.copy(
                showOnboardingCompletedAlert = true,
            )
        }
    }

    /**
     * Launched in appScope, whereas per-channel updates use scope. It still cancels, and can be
     * cancelled through, the shared job.
     */
    private fun checkAll() {
        log.i { "Check all." }

        updatePreferencesJob?.cancel()
        updatePreferencesJob = appScope.launch {
            acceptAllPreferences()
                .onSuccess {
                    log.i { "Check all succeeded." }
                }.onFailure {
                    log.e { "Check all failed. Error: ${it.message}" }
                }
        }
    }

    private fun uncheckAll() {
        log.i { "Uncheck all." }

        updatePreferencesJob?.cancel()
        updatePreferencesJob = appScope.launch {
            rejectAllPreferences()
                .onSuccess {
                    log.i { "Uncheck all succeeded." }
                }.onFailure {
                    log.e { "Uncheck all failed. Error: ${it.message}" }
                }
        }
    }

    /**
     * The state is not changed here; the switch flips only when the preferences flow emits.
     * Example: marketing has email on and sms and push off, so a tap sends all three off. A second
     * tap before that emission reads the same state, sends the same value and cancels the first
     * job.
     */
    private fun onEmailClicked(type: CommunicationPreferencesType) {
        val old = statePreferences(type).toPreferences()
        val newPreferences = CommunicationPreferences(email = !old.email, sms = old.sms, push = old.push)

        updatePreferences(newPreferences, type)
    }

    private fun onSmsClicked(type: CommunicationPreferencesType) {
        val old = statePreferences(type).toPreferences()
        val newPreferences = CommunicationPreferences(email = old.email, sms = !old.sms, push = old.push)

        updatePreferences(newPreferences, type)
    }

    private fun onPushClicked(type: CommunicationPreferencesType) {
        val old = statePreferences(type).toPreferences()
        val newPreferences = CommunicationPreferences(email = old.email, sms = old.sms, push = !old.push)

        updatePreferences(newPreferences, type)
    }

    /**
     * Uses scope, unlike checkAll and uncheckAll, but shares their job slot, so a toggle can
     * cancel a running bulk update.
     */
    private fun updatePreferences(newPreferences: CommunicationPreferences, type: CommunicationPreferencesType) {
        updatePreferencesJob?.cancel()
        log.i { "Update $type preferences: $newPreferences" }
        updatePreferencesJob = scope.launch {
            // The arguments come type first, which does not match this method's own parameters.
            // The call therefore goes to the injected use case rather than back into this method.
            updatePreferences(type, newPreferences)
                .onSuccess {
                    log.i { "Update preferences succeeded." }
                }.onFailure {
                    log.e { "Update preferences failed. Error: ${it.message}" }
                }
        }
    }

    /**
     * Turns the UI flags back into the domain value, so a toggle can flip one channel and keep the
     * other two.
     */
    private fun CommunicationPreferencesGroupUiState.toPreferences() = CommunicationPreferences(
        email = emailIsOn,
        sms = smsIsOn,
        push = pushIsOn,
    )

    private fun CommunicationPreferencesGroupUiState.updated(prefs: CommunicationPreferences): CommunicationPreferencesGroupUiState =
        copy(
            emailIsOn = prefs.email,
            smsIsOn = prefs.sms,
            pushIsOn = prefs.push,
        )

    /**
     * Rejects all only when data has loaded and isAllNull is true. If no preferences emission has
     * arrived yet, data is null and nothing is sent. The check runs in a coroutine on appScope,
     * and uncheckAll then starts its own job there.
     */
    private fun setOnboardingCompletedIfNeeded() {
        appScope.launch {
            if (mStateFlow.value.data?.isAllNull == true) {
                uncheckAll()
            }
        }
    }

    /**
     * Runs the completion check before the base class clears, whether or not onboarding was ever
     * shown.
     */
    override fun onCleared() {
        setOnboardingCompletedIfNeeded()

        super.onCleared()
    }
}
