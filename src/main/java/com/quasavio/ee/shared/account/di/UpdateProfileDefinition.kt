/*
 * Koin definition that builds UpdateProfile around a repository resolved from the scope, ignoring
 * the passed parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.UpdateProfile
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UpdateProfileDefinition : Function2<Scope, ParametersHolder, UpdateProfile> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): UpdateProfile =
        UpdateProfile(
            repository = koinScope.get(),
        )
}
