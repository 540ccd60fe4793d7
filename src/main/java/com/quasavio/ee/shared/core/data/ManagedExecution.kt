/*
 * Wraps calls so that failures leave as transformed domain errors, either rethrown from a suspend
 * block or held in a Result; apiResLog formats an error for logging.
 */
package com.quasavio.ee.shared.core.data

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import java.util.concurrent.CancellationException

internal val Throwable.apiResLog: String
    get() {
        // A remote error shows its status in brackets before the message when a status is present.
        return if (this is RemoteApiError) {
            "${if (status != null) "[$status] " else ""}$message"
        } else {
            this.message ?: ""
        }
    }

public suspend fun <T> managedExecution(log: Logger? = null, target: suspend () -> T): T {
    return try {
        target()
    } catch (e: Throwable) {
        if (log != null) {
            log.e(e.message ?: "Error")
        }
        throw ManagedException.transform(e)
    }
}

public fun <T> managedExecutionForResult(block: () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (e: Throwable) {
        // Cancellation is rethrown untouched so that it never becomes a failed Result.
        if (e is CancellationException) throw e
        Result.failure(ManagedException.transform(e))
    }
}
