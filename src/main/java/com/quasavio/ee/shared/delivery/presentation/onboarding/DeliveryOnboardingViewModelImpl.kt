/*
 * Drives the onboarding screen. On creation it loads any unaccepted agreement and the completion
 * flag, then shows either the welcome step or the agreement. Continuing from welcome marks
 * onboarding finished and reveals the stored agreement. Accepting sends its id and clears the
 * content on success. Every change goes through one private mutable flow, exposed read-only, while
 * the loaded agreement sits in a field both handlers read.
 */
package com.quasavio.ee.shared.delivery.presentation.onboarding

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.delivery.domain.model.LegalAgreement
import com.quasavio.ee.shared.delivery.domain.use_case.AcceptAgreement
import com.quasavio.ee.shared.delivery.domain.use_case.FinishOnboarding
import com.quasavio.ee.shared.delivery.domain.use_case.GetUnacceptedAgreement
import com.quasavio.ee.shared.delivery.domain.use_case.IsOnboardingCompleted
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeliveryOnboardingViewModelImpl(
  private val isOnboardingCompleted: IsOnboardingCompleted,
  private val finishOnboarding: FinishOnboarding,
  private val getUnacceptedAgreement: GetUnacceptedAgreement,
  private val acceptAgreement: AcceptAgreement,
  private val errorManager: ErrorManager,
  private val log: Logger,
) : DeliveryOnboardingViewModel() {
  /**
   * Read-only view of mStateFlow, assigned in the init block.
   */
  override val stateFlow: CommonStateFlow<DeliveryOnboardingUiState>

  /**
   * Starts in loading with no welcome or agreement; callbacks are method references bound to this
   * instance.
   */
  private val mStateFlow = MutableStateFlow(
    DeliveryOnboardingUiState(
      true, false, null, null, ::onWelcomeContinueClick, ::onAcceptAgreementClick
    )
  )

  /**
   * Null before the init lookup ends, when none exists, or when it failed.
   */
  private var agreement: LegalAgreement? = null

  init {
    stateFlow = mStateFlow.cStateFlow()
    scope.launch {
      // A failed lookup is reported, then treated the same as having no agreement.
      val agreementResult = getUnacceptedAgreement()
      agreementResult.exceptionOrNull()?.also {
        log.e("Get agreement failed. Error: ${it.message}")
        errorManager.pushError(it)
      }
      agreement = agreementResult.getOrNull()
      val isCompleted = isOnboardingCompleted()
      log.i("Init. DisplayWelcome: ${!isCompleted}. HasAgreement: ${agreement != null}")
      // Not completed: welcome shows and the agreement waits for onWelcomeContinueClick.
      // Completed: the agreement shows directly, or, if there is none, isOnboardingDone becomes
      // true.
      mStateFlow.update {
        it.copy(
          loading = false,
          displayWelcome = !isCompleted,
          agreementTitle = if (isCompleted) agreement?.title else null,
          agreementContent = if (isCompleted) agreement?.content else null,
        )
      }
    }
  }

  fun onWelcomeContinueClick() {
    scope.launch {
      log.i("Welcome continue")
      finishOnboarding()
      mStateFlow.update {
        // With no agreement loaded, the content stays null, so onboarding counts as done.
        it.copy(displayWelcome = false, agreementTitle = agreement?.title, agreementContent = agreement?.content)
      }
    }
  }

  fun onAcceptAgreementClick() {
    // Does nothing when no agreement was loaded.
    agreement?.also {
      val agreementId = it.id
      scope.launch {
        log.i("Accept agreement")
        mStateFlow.update { it.copy(loading = true) }
        val result = acceptAgreement(agreementId)
        if (result.isSuccess) {
          log.i("Accept agreement succeeded")
          mStateFlow.update { it.copy(loading = false, agreementContent = null) }
        }
        // On failure the content is kept, so the agreement stays shown; only loading is reset.
        result.exceptionOrNull()?.also {
          log.e("Accept agreement failed. Error: ${it.message}")
          errorManager.pushError(it)
          mStateFlow.update { it.copy(loading = false) }
        }
      }
    }
  }
}
