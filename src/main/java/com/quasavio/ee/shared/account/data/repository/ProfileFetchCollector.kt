/*
 * For each emitted user id, starts the profile and preference fetches on the repository. It skips
 * them when a profile is already cached or a profile fetch job is active.
 */
package com.quasavio.ee.shared.account.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal class ProfileFetchCollector(
    private val repository: AccountRepositoryImpl
) : FlowCollector<Long> {
    override suspend fun emit(userId: Long) {
        val hasProfile = repository._state.value?.profile != null
        val isFetching = repository.fetchProfileJob?.isActive == true
        if (!hasProfile && !isFetching) {
            repository.fetchProfile()
            repository.fetchCommunicationPreferences()
        }
    }
}
