/*
 * Declares local storage of the push notification token record and a suspending call that sends a
 * token remotely with a platform.
 */
package com.quasavio.ee.shared.feature.notification.domain.repository

import com.quasavio.ee.shared.feature.notification.data.PushNotificationToken

interface NotificationRepository {

    /**
     * Save the Push Notifications token.
     */
    fun savePNToken(token: PushNotificationToken)

    fun getPNToken(): PushNotificationToken

    suspend fun saveRemotePNToken(token: String?, platform: String)
}
