/*
 * Saves a changed push token locally, skipping the write when it equals the stored value.
 */
package com.quasavio.ee.shared.feature.notification.domain.use_case

import com.quasavio.ee.shared.feature.notification.data.PushNotificationToken
import com.quasavio.ee.shared.feature.notification.domain.repository.NotificationRepository
import kotlinx.datetime.Instant

class SavePushNotificationTokenUseCase(private val repository: NotificationRepository) {

    operator fun invoke(value: String?) {
        if (repository.getPNToken().token == value) return

        // Epoch zero marks the token as never synced, so the next sync sends it.
        val token = PushNotificationToken(
            token = value,
            lastSyncAt = Instant.fromEpochMilliseconds(0),
        )

        repository.savePNToken(token)
    }
}
