/*
 * Immutable snapshot of the onboarding screen, including the callbacks its buttons invoke.
 */
package com.quasavio.ee.shared.delivery.presentation.onboarding

data class DeliveryOnboardingUiState(
  val loading: Boolean,
  val displayWelcome: Boolean,
  val agreementTitle: String?,
  val agreementContent: String?,
  val onWelcomeContinueClick: () -> Unit,
  val onAcceptAgreementClick: () -> Unit,
) {
  /**
   * True only after loading, with welcome dismissed and no agreement text pending.
   */
  val isOnboardingDone: Boolean
    get() = !loading && !displayWelcome && agreementContent == null
}
