/*
 * Koin factory function that builds a GetUsTokenAgreement use case from the UsTokenRepository in
 * the resolving scope, ignoring parameters.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenAgreement
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUsTokenAgreementDefinition : Function2<Scope, ParametersHolder, GetUsTokenAgreement> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUsTokenAgreement {
        // The lookup runs on each invocation, so a missing repository binding fails here and not
        // at startup.
        return GetUsTokenAgreement(scope.get<UsTokenRepository>())
    }
}
