/*
 * Drives the share-location toggle and onboarding tooltip through one MutableStateFlow of
 * ShareLocationUiState. Initial state takes the tooltip flag from the onboarding use case and
 * starts with sharing off, then init collects the stored sharing flag into it. UI callbacks launch
 * coroutines in the base scope that call use cases and update that same state.
 */
package com.quasavio.ee.shared.trip.presentation.share_location

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.trip.domain.use_case.FinishShareLocationOnboarding
import com.quasavio.ee.shared.trip.domain.use_case.GetIsShareLocationOnFlow
import com.quasavio.ee.shared.trip.domain.use_case.IsShareLocationOnboardingDone
import com.quasavio.ee.shared.trip.domain.use_case.SetShareLocationOn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShareLocationViewModelImpl(
    isShareLocationOnboardingDone: IsShareLocationOnboardingDone,
    private val finishShareLocationOnboarding: FinishShareLocationOnboarding,
    private val getIsShareLocationOnFlow: GetIsShareLocationOnFlow,
    private val setShareLocationOn: SetShareLocationOn,
    private val log: Logger,
) : ShareLocationViewModel() {
  private val mStateFlow = MutableStateFlow(
    ShareLocationUiState(
      showTooltip = !isShareLocationOnboardingDone(),
      onCloseTooltipClick = ::closeTooltip,
      isShareLocationOn = false,
      onIsShareLocationOnChange = ::changeIsShareLocationOn,
      log = log::i,
    )
  )
  override val stateFlow: CommonStateFlow<ShareLocationUiState> = mStateFlow.cStateFlow()

  init {
    scope.launch {
      observeIsShareLocationOn()
    }
  }

  private suspend fun observeIsShareLocationOn() {
    getIsShareLocationOnFlow().collect { isOn ->
      log.i { "IsShareLocationOn: $isOn" }
      // update applies the copy atomically, so a concurrent showTooltip change is not lost.
      mStateFlow.update { it.copy(isShareLocationOn = isOn) }
    }
  }

  private fun closeTooltip() {
    scope.launch {
      log.i { "Close tooltip" }
      finishShareLocationOnboarding()
      // Hidden only after the use case returns, so if it throws the tooltip stays shown.
      mStateFlow.update { it.copy(showTooltip = false) }
    }
  }

  private fun changeIsShareLocationOn(isOn: Boolean) {
    scope.launch {
      log.i { "Change is share location on. IsOn: $isOn" }
      // isShareLocationOn in state is not set here; it changes only when the observed flow emits
      // the new value.
      setShareLocationOn(isOn)
      // Turning sharing on counts as finishing the onboarding tooltip
      if (isOn && stateFlow.value.showTooltip) {
        closeTooltip()
      }
    }
  }
}
