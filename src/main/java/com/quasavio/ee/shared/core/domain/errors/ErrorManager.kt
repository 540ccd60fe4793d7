/*
 * Broadcasts errors: pushError logs each one and emits it, from a new coroutine in the given
 * scope, on the shared flow read through errors.
 */
package com.quasavio.ee.shared.core.domain.errors

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

class ErrorManager(
    private val scope: CoroutineScope,
    private val log: Logger
) {
    /**
     * No replay: an error pushed while nothing is collecting is lost.
     */
    private val _errors = MutableSharedFlow<Throwable>()
    val errors: CommonFlow<Throwable> = _errors.cFlow()

    fun pushError(error: Throwable) {
        scope.launch {
            log.e { "Pushing error: ${error.message}" }
            _errors.emit(error)
        }
    }
}
