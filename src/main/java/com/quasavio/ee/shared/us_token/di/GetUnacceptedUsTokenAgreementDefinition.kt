/*
 * Koin factory function that builds a GetUnacceptedUsTokenAgreement use case by wrapping the
 * GetUnacceptedAgreements use case found in the resolving scope; passed parameters are unused.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.account.domain.use_case.GetUnacceptedAgreements
import com.quasavio.ee.shared.us_token.domain.use_case.GetUnacceptedUsTokenAgreement
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUnacceptedUsTokenAgreementDefinition : Function2<Scope, ParametersHolder, GetUnacceptedUsTokenAgreement> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUnacceptedUsTokenAgreement {
        // The dependency is another use case, not a repository, and is resolved at call time, so
        // GetUnacceptedAgreements must be registered in a scope this one can reach.
        return GetUnacceptedUsTokenAgreement(
            getUnacceptedAgreements = scope.get<GetUnacceptedAgreements>()
        )
    }
}
