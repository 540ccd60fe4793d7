/*
 * Turns the new-feature check into a stream: each emission from the settings or onboarding flows
 * re-runs GetIsNewFeature, whose own reads give the value, since the emitted values are discarded.
 * Nothing is emitted until both flows have emitted once.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import kotlinx.coroutines.flow.combine

class GetIsNewFeatureFlow(
    private val getAppSettingsFlow: GetAppSettingsFlow,
    private val isOnboardingDoneFlow: IsOnboardingDoneFlow,
    private val getIsNewFeature: GetIsNewFeature,
) {

    operator fun invoke(): CommonFlow<Boolean> = getAppSettingsFlow().combine(
        isOnboardingDoneFlow(),
    ) { _, _ -> getIsNewFeature() }
    .cFlow()

}
