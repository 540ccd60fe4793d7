/*
 * Wraps a Flow in a concrete class whose collect simply forwards to the wrapped flow.
 */
package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CommonFlow<T>(private val flow: Flow<T>) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        flow.collect(collector)
    }
}
