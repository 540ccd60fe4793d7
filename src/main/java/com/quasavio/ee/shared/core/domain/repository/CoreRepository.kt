/*
 * Declares core app data access: sending a pong action, exposing app settings as observable state,
 * and storing and observing the client's location.
 */
package com.quasavio.ee.shared.core.domain.repository

import com.quasavio.ee.shared.core.domain.model.AppSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface CoreRepository {
    /**
     * Failures are returned inside the Result.
     */
    suspend fun sendPong(
        action: String,
        clientUsername: String?,
        taskId: Long?,
    ): Result<Unit>

    val appSettingsFlow: StateFlow<AppSettings?>

    fun updateClientLocation(latLng: com.quasavio.ee.shared.core.domain.model.LatLng)

    fun clientLocationFlow(): Flow<com.quasavio.ee.shared.core.domain.model.LatLng?>
}
