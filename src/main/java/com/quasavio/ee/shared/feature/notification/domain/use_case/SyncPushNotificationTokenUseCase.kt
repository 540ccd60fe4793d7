/*
 * Pushes the stored push token to the backend once the sync interval has passed, then stores the
 * new sync time locally.
 */
package com.quasavio.ee.shared.feature.notification.domain.use_case

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.feature.notification.domain.repository.NotificationRepository
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil

class SyncPushNotificationTokenUseCase(
    private val repository: NotificationRepository,
    private val appInfo: AppInfo,
    private val log: Logger,
    private val syncIntervalDays: Int = 14,
) {

    suspend operator fun invoke() {
        val pnTokenInfo = repository.getPNToken()
        val lastSyncDate = pnTokenInfo.lastSyncAt ?: Instant.fromEpochMilliseconds(0)
        val now = Clock.System.now()
        val daysSinceLastSync = lastSyncDate.daysUntil(now, TimeZone.currentSystemDefault())

        log.i { "Sync push notifications token { daysSinceLastSync = $daysSinceLastSync }" }

        // The interval must be exceeded: with 14, a sync exactly 14 days ago is skipped, while one
        // 15 days ago proceeds.
        if (daysSinceLastSync <= syncIntervalDays) return
        // A null token is never sent, and the sync time is stored only after the remote call
        // returns, so a failure leaves the sync due next run.
        if (pnTokenInfo.token == null) return

        // OK. Sync with the backend
        repository.saveRemotePNToken(
            token = pnTokenInfo.token,
            platform = appInfo.platform,
        )

        // Save last sync date
        repository.savePNToken(pnTokenInfo.copy(lastSyncAt = now))
    }
}
