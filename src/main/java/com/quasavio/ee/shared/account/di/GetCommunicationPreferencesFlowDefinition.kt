/*
 * Koin definition that constructs GetCommunicationPreferencesFlow, taking its repository from the
 * scope by the constructor's parameter type and ignoring the passed parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.GetCommunicationPreferencesFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetCommunicationPreferencesFlowDefinition :
    Function2<Scope, ParametersHolder, GetCommunicationPreferencesFlow> {
    override fun invoke(
        koinScope: Scope,
        params: ParametersHolder,
    ): GetCommunicationPreferencesFlow = GetCommunicationPreferencesFlow(
        repository = koinScope.get(),
    )
}
