/*
 * Koin definition that constructs UpdateCommunicationPreferences, taking its repository from the
 * scope by the constructor's parameter type and leaving the passed parameters unused.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.UpdateCommunicationPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UpdateCommunicationPreferencesDefinition :
    Function2<Scope, ParametersHolder, UpdateCommunicationPreferences> {
    override fun invoke(
        koinScope: Scope,
        params: ParametersHolder,
    ): UpdateCommunicationPreferences = UpdateCommunicationPreferences(
        repository = koinScope.get(),
    )
}
