/*
 * Returns the repository's communication preferences flow, first asking the repository to reload
 * when refresh is true; the flow's element type allows null.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.CommunicationPreferencesGroups
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import kotlinx.coroutines.flow.Flow

class GetCommunicationPreferencesFlow(
    private val repository: AccountRepository
) {
    operator fun invoke(refresh: Boolean = false): Flow<CommunicationPreferencesGroups?> {
        if (refresh) {
            repository.reloadCommunicationPreferences()
        }
        return repository.communicationPreferences()
    }
}
