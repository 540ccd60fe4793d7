/*
 * Declares a suspending call that sends a token body to the server.
 */
package com.quasavio.ee.shared.feature.notification.data.api

interface NotificationApi {
    suspend fun postPNToken(body: PostTokenBodyDTO?)
}
