/*
 * Koin definition that builds GetProfile around a repository resolved from the scope, leaving the
 * passed parameters unused.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetProfileDefinition : Function2<Scope, ParametersHolder, GetProfile> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): GetProfile =
        GetProfile(
            repository = koinScope.get(),
        )
}
