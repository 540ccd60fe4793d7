/*
 * Pairs a push token with its last sync time; either may be null.
 */
package com.quasavio.ee.shared.feature.notification.data

import kotlinx.datetime.Instant

data class PushNotificationToken(
    val token: String?,
    val lastSyncAt: Instant?,
)
