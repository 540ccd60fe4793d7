/*
 * Connection state that reports online; the monitor starts here.
 */
package com.quasavio.ee.shared.core.data.network

object Connected : ConnectionState() {
    override val isOnline: Boolean = true
}
