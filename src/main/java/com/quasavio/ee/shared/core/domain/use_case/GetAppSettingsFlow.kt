/*
 * Exposes the repository's settings flow with null emissions filtered out, so collectors only
 * receive settings once the repository holds a value.
 */
package com.quasavio.ee.shared.core.domain.use_case

import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.repository.CoreRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class GetAppSettingsFlow(
    private val repository: CoreRepository,
) {
    operator fun invoke(): Flow<AppSettings> {
        return repository.appSettingsFlow.filterNotNull()
    }
}
