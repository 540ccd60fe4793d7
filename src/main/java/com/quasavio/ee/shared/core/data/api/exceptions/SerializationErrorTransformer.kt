/*
 * Turns deserialization failures into RemoteApiError.UnexpectedResponse and returns any other
 * throwable as it is.
 */
package com.quasavio.ee.shared.core.data.api.exceptions

import com.quasavio.ee.shared.core.domain.errors.ErrorTransformer
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import io.ktor.serialization.JsonConvertException
import kotlinx.serialization.SerializationException

/**
 * [ErrorTransformer] that, on a SerializationException or JsonConvertException, transforms it into
 * an UnexpectedResponse carrying the error message.
 */
object SerializationErrorTransformer : ErrorTransformer {
    override fun transform(incoming: Throwable): Throwable {
        // SerializationException is checked first, and its own message is used directly.
        return if (incoming is SerializationException) {
            RemoteApiError.UnexpectedResponse(message = incoming.message)
        } else if (incoming is JsonConvertException) {
            // Uses the cause's message, and falls back to the exception's own message when there
            // is no cause or the cause has no message.
            RemoteApiError.UnexpectedResponse(message = incoming.cause?.message ?: incoming.message)
        } else {
            incoming
        }
    }
}
