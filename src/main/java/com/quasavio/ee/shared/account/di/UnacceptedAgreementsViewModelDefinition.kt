/*
 * Builds the unaccepted-agreements view model from Koin-resolved dependencies: a use case that
 * lists unaccepted agreements, one that changes an agreement's accepted status, the error manager
 * and a logger.
 */
package com.quasavio.ee.shared.account.di

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.use_case.ChangeAgreementAcceptedStatus
import com.quasavio.ee.shared.account.domain.use_case.GetUnacceptedAgreements
import com.quasavio.ee.shared.account.presentation.unaccepted_agreements.UnacceptedAgreementsViewModel
import com.quasavio.ee.shared.account.presentation.unaccepted_agreements.UnacceptedAgreementsViewModelImpl
import com.quasavio.ee.shared.core.domain.errors.ErrorManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object UnacceptedAgreementsViewModelDefinition {

    /**
     * The resolved ChangeAgreementAcceptedStatus is passed under the constructor name
     * changeAgreementStatus, so renaming either side means updating this named argument.
     */
    val definition: Scope.(ParametersHolder) -> UnacceptedAgreementsViewModel = { _ ->
        val getUnacceptedAgreements = get<GetUnacceptedAgreements>()
        val changeAgreementAcceptedStatus = get<ChangeAgreementAcceptedStatus>()
        val errorManager = get<ErrorManager>()
        val logger = get<Logger> {
            // The view model's name is the parameter passed to the Logger definition.
            parametersOf("UnacceptedAgreementsViewModel")
        }
        UnacceptedAgreementsViewModelImpl(
            getUnacceptedAgreements = getUnacceptedAgreements,
            changeAgreementStatus = changeAgreementAcceptedStatus,
            errorManager = errorManager,
            log = logger,
        )
    }
}
