/*
 * Lets a collector of preference groups receive account states. It forwards each state's
 * preferences, or null when the state is null.
 */
package com.quasavio.ee.shared.account.data.repository

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import kotlinx.coroutines.flow.FlowCollector

class CommunicationPreferencesCollector(
    private val collector: FlowCollector<CommunicationPreferencesGroups?>,
) : FlowCollector<AccountState?> {
    override suspend fun emit(value: AccountState?) {
        collector.emit(value?.communicationPreferences)
    }
}
