/*
 * Stores the device's push token and its last sync time in key-value settings, and posts the token
 * to the server. savePNToken and getPNToken are inverses: the instant is kept as epoch
 * milliseconds and read back with Instant.fromEpochMilliseconds, and a removed key reads back as
 * null. saveRemotePNToken only calls the API and leaves the stored values as they are.
 */
package com.quasavio.ee.shared.feature.notification.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.feature.notification.data.PushNotificationToken
import com.quasavio.ee.shared.feature.notification.data.api.NotificationApi
import com.quasavio.ee.shared.feature.notification.data.api.PostTokenBodyDTO
import com.quasavio.ee.shared.feature.notification.domain.repository.NotificationRepository
import com.russhwolf.settings.Settings
import kotlinx.datetime.Instant

/**
 * Keeps the push notification token and its last sync time in settings; a null value removes the
 * stored key.
 */
class NotificationRepositoryImpl(
    private val api: NotificationApi,
    private val settings: Settings,
    private val logger: Logger,
) : NotificationRepository {

    override fun savePNToken(token: PushNotificationToken) {
        // Only the sync time is logged, not the token itself.
        logger.i { "Saving push notifications token { lastSyncAt = ${token.lastSyncAt} }" }
        if (token.token != null) settings.putString(KEY_TOKEN, token.token) else settings.remove(KEY_TOKEN)
        val lastSyncAt = token.lastSyncAt
        if (lastSyncAt != null) {
            // Stored as epoch milliseconds, so anything below a millisecond is dropped; 1.5 s
            // after the epoch is stored as 1500.
            settings.putLong(KEY_LAST_SYNC_AT, lastSyncAt.toEpochMilliseconds())
        } else {
            settings.remove(KEY_LAST_SYNC_AT)
        }
    }

    override fun getPNToken(): PushNotificationToken =
        PushNotificationToken(
            token = settings.getStringOrNull(KEY_TOKEN),
            lastSyncAt = settings.getLongOrNull(KEY_LAST_SYNC_AT)?.let { Instant.fromEpochMilliseconds(it) },
        )

    // A null token is sent as an empty body.
    override suspend fun saveRemotePNToken(token: String?, platform: String) {
        logger.i { "Posting push notifications token { platform = $platform }" }
        api.postPNToken(token?.let { PostTokenBodyDTO(token = it, platform = platform) })
    }

    private companion object {
        const val KEY_TOKEN = "push_notification_token"
        const val KEY_LAST_SYNC_AT = "push_notification_token_last_sync_at"
    }
}
