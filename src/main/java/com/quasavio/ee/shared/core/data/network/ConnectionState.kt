/*
 * Closed set of connection states, each reporting whether it is online.
 */
package com.quasavio.ee.shared.core.data.network

sealed class ConnectionState {
    abstract val isOnline: Boolean
}
