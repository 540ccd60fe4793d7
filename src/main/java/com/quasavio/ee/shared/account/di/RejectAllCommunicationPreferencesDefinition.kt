/*
 * Koin definition that builds RejectAllCommunicationPreferences, resolving its update dependency
 * from the scope by the constructor's parameter type; the passed parameters are ignored.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.RejectAllCommunicationPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RejectAllCommunicationPreferencesDefinition :
    Function2<Scope, ParametersHolder, RejectAllCommunicationPreferences> {
    override fun invoke(
        koinScope: Scope,
        params: ParametersHolder,
    ): RejectAllCommunicationPreferences = RejectAllCommunicationPreferences(
        update = koinScope.get(),
    )
}
