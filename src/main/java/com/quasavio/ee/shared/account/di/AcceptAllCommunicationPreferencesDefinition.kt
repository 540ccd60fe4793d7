/*
 * Koin definition that builds AcceptAllCommunicationPreferences, resolving its update dependency
 * from the scope by the constructor's parameter type; the passed parameters are ignored.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.AcceptAllCommunicationPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AcceptAllCommunicationPreferencesDefinition :
    Function2<Scope, ParametersHolder, AcceptAllCommunicationPreferences> {
    override fun invoke(
        koinScope: Scope,
        params: ParametersHolder,
    ): AcceptAllCommunicationPreferences = AcceptAllCommunicationPreferences(
        update = koinScope.get(),
    )
}
