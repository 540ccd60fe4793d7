/*
 * Pairs a recognized event type with its raw, possibly null payload string.
 */
package com.quasavio.ee.shared.core.data.ws

data class SocketEvent(
    val name: SocketEventName,
    val data: String?,
)
