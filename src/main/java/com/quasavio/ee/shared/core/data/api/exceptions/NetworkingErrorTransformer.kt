package com.quasavio.ee.shared.core.data.api.exceptions

import com.quasavio.ee.shared.core.domain.errors.ErrorTransformer
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import java.io.IOException

/**
 * [ErrorTransformer] that, on an [IOException], transforms it into
 * a [NetworkingError] to propagate the networking I/O error.
 */
object NetworkingErrorTransformer : ErrorTransformer {
    override fun transform(incoming: Throwable): Throwable {
        // Subclasses of IOException also match. Only the message, which may be null, is kept.
        return if (incoming is IOException) {
            NetworkingError(message = incoming.message.orEmpty())
        } else {
            incoming
        }
    }
}
