/*
 * Open wrapper that exposes a StateFlow through a concrete class, where collection, replay cache
 * and current value all delegate to the wrapped flow.
 */
package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

open class CommonStateFlow<T>(private val flow: StateFlow<T>) : StateFlow<T> {
    override suspend fun collect(collector: FlowCollector<T>): Nothing =
        flow.collect(collector)

    override val replayCache: List<T>
        get() = flow.replayCache
    override val value: T
        get() = flow.value
}
