/*
 * Declares sign-out, location sync and pong calls, each returning success as a Boolean, plus
 * location sync status flags.
 */
package com.quasavio.ee.data.account

import com.quasavio.ee.data.entity.LocationEntity

interface AccountRepository {

    val isLocationSynced: Boolean

    val isLocationSyncInProgress: Boolean

    suspend fun signOut(): Boolean

    suspend fun syncLocation(location: LocationEntity): Boolean

    suspend fun sendPong(taskId: Long, action: String): Boolean
}
