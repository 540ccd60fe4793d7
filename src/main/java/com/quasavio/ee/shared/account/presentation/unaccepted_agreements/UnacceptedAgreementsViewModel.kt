/*
 * Declares the view model contract: screens observe only a read-only state flow of
 * UnacceptedAgreementsUiState.
 */
package com.quasavio.ee.shared.account.presentation.unaccepted_agreements

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow

abstract class UnacceptedAgreementsViewModel : BaseViewModel() {
    abstract val stateFlow: CommonStateFlow<UnacceptedAgreementsUiState>
}
