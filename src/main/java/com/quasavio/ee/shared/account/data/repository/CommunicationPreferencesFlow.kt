/*
 * Derives a preferences flow from an account state flow through CommunicationPreferencesCollector.
 * It does no filtering or deduplication, so equal values are emitted again.
 */
package com.quasavio.ee.shared.account.data.repository

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommunicationPreferencesFlow(
    private val upstream: Flow<AccountState?>
) : Flow<CommunicationPreferencesGroups?> {
    override suspend fun collect(collector: FlowCollector<CommunicationPreferencesGroups?>) {
        upstream.collect(
            CommunicationPreferencesCollector(collector)
        )
    }
}
