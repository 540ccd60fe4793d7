/*
 * Exposes the user ids of an account state flow through UserIdCollector, which skips null states.
 */
package com.quasavio.ee.shared.account.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlow(
    private val upstream: Flow<AccountState?>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(
            UserIdCollector(collector)
        )
    }
}
