/*
 * Koin definition that builds IsCommunicationPreferencesOnboardingRequiredFlow on top of a
 * preferences flow resolved from the scope. That flow is whatever binding exists for the
 * constructor's getPreferencesFlow type, and the passed parameters are ignored.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsCommunicationPreferencesOnboardingRequiredFlowDefinition :
    Function2<Scope, ParametersHolder, IsCommunicationPreferencesOnboardingRequiredFlow> {
    override fun invoke(
        koinScope: Scope,
        params: ParametersHolder,
    ): IsCommunicationPreferencesOnboardingRequiredFlow = IsCommunicationPreferencesOnboardingRequiredFlow(
        getPreferencesFlow = koinScope.get(),
    )
}
