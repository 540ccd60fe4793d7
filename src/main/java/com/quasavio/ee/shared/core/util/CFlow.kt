package com.quasavio.ee.shared.core.util

import java.io.Closeable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Delegates collection to origin and adds a callback-based watch.
 */
class CFlow<T>(private val origin: Flow<T>) : Flow<T> by origin {

    // Collects the flow in scope, calling block for each value; closing cancels the collection
    fun watch(scope: CoroutineScope, block: (T) -> Unit): Closeable {
        val job = onEach {
            block(it)
        }.launchIn(scope)

        return object : Closeable {
            // Closing only cancels the job. Repeated closes just cancel it again.
            override fun close() = job.cancel()
        }
    }
}
