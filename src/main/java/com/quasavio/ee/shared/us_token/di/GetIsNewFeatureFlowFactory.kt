/*
 * Assembles GetIsNewFeatureFlow for Koin from the app-settings flow, the onboarding-done flow and
 * the one-shot GetIsNewFeature use case, all taken from the same scope.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetIsNewFeature
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetIsNewFeatureFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsOnboardingDoneFlow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetIsNewFeatureFlowFactory :
    Function2<Scope, ParametersHolder, GetIsNewFeatureFlow> {
    /**
     * GetIsNewFeature and IsOnboardingDoneFlow come from the definitions built by their own
     * factories, so both must be registered where this scope can reach them, or get throws.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetIsNewFeatureFlow =
        GetIsNewFeatureFlow(
            getAppSettingsFlow = scope.get<GetAppSettingsFlow>(),
            isOnboardingDoneFlow = scope.get<IsOnboardingDoneFlow>(),
            getIsNewFeature = scope.get<GetIsNewFeature>(),
        )
}
