/*
 * Two data objects naming the lifecycle states, with value-based equality and toString.
 */
package com.quasavio.ee.shared.core.domain.lifecycle

sealed interface AppLifecycleStatus {
    data object Backgrounded : AppLifecycleStatus
    data object Foregrounded : AppLifecycleStatus
}
