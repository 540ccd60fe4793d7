/*
 * Connection state that reports offline, set by ConnectionStateMonitor.onOffline.
 */
package com.quasavio.ee.shared.core.data.network

object Disconnected : ConnectionState() {
    override val isOnline: Boolean = false
}
