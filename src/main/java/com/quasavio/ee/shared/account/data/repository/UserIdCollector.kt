/*
 * Forwards the id of each non-null account state and drops null states without emitting.
 */
package com.quasavio.ee.shared.account.data.repository

import kotlinx.coroutines.flow.FlowCollector

class UserIdCollector(
    private val collector: FlowCollector<Long>,
) : FlowCollector<AccountState?> {
    override suspend fun emit(value: AccountState?) {
        value?.id?.let { collector.emit(it) }
    }
}
