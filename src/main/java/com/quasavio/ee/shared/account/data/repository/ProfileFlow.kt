/*
 * Turns an account state flow into a profile flow through ProfileCollector, so null states arrive
 * as null.
 */
package com.quasavio.ee.shared.account.data.repository

import com.quasavio.ee.shared.account.domain.model.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProfileFlow(
    private val upstream: Flow<AccountState?>
) : Flow<Profile?> {
    override suspend fun collect(collector: FlowCollector<Profile?>) {
        upstream.collect(
            ProfileCollector(collector)
        )
    }
}
