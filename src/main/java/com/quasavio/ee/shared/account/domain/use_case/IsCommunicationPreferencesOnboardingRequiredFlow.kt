/*
 * Emits isAllNull for each loaded set of communication preferences. Null emissions from the source
 * flow are skipped and produce nothing.
 */
package com.quasavio.ee.shared.account.domain.use_case

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class IsCommunicationPreferencesOnboardingRequiredFlow(
    private val getPreferencesFlow: GetCommunicationPreferencesFlow,
) {
    operator fun invoke(): Flow<Boolean> = getPreferencesFlow.invoke().filterNotNull().map { it.isAllNull }
}
