/*
 * Emits whether stakeholder onboarding counts as done, combining app settings with the
 * repository's stored flag and dropping repeated values.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class IsStakeholderOnboardingDoneFlow(
    private val getAppSettingsFlow: GetAppSettingsFlow,
    private val usTokenRepository: UsTokenRepository,
) {

    operator fun invoke(): Flow<Boolean> {
        // Null settings, a disabled feature or a limited feature all give featureEnabled false, so
        // the result is true whatever the stored flag says; combine emits only after both flows
        // have emitted once.
        return getAppSettingsFlow()
            .map { settings ->
                settings?.usTokenFeatureEnabled == true && settings?.usTokenFeatureLimited != true
            }
            .distinctUntilChanged()
            .combine(usTokenRepository.isStakeholderOnboardingDoneFlow())
            { featureEnabled, isDone ->
                featureEnabled.not() || isDone
            }
            .distinctUntilChanged()
    }

}
