/*
 * Lets code that holds a CommonStateFlow also write to it. Reads, writes, compare-and-set, emits
 * and the replay reset all go to the wrapped MutableStateFlow, which stays the single holder of
 * the value.
 */
package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The mutable twin of [CommonStateFlow]: reads and writes go to the wrapped flow.
 */
class CommonMutableStateFlow<T>(private val flow: MutableStateFlow<T>) : CommonStateFlow<T>(flow), MutableStateFlow<T> {
    override var value: T
        get() = flow.value
        set(value) {
            flow.value = value
        }

    /**
     * Taken once from the wrapped flow, so both report the same subscriber count.
     */
    override val subscriptionCount = flow.subscriptionCount

    override fun compareAndSet(expect: T, update: T): Boolean = flow.compareAndSet(expect, update)

    override suspend fun emit(value: T) = flow.emit(value)

    override fun tryEmit(value: T): Boolean = flow.tryEmit(value)

    @kotlinx.coroutines.ExperimentalCoroutinesApi
    override fun resetReplayCache() = flow.resetReplayCache()
}
