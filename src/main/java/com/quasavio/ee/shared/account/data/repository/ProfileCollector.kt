/*
 * Forwards each account state's profile to the wrapped collector, emitting null when the state or
 * its profile is null.
 */
package com.quasavio.ee.shared.account.data.repository

import com.quasavio.ee.shared.account.domain.model.Profile
import kotlinx.coroutines.flow.FlowCollector

class ProfileCollector(
    private val collector: FlowCollector<Profile?>
) : FlowCollector<AccountState?> {
    override suspend fun emit(value: AccountState?) {
        collector.emit(value?.profile)
    }
}
