/*
 * Sealed set of remote API failures; ClientOrigin adds an optional code and name plus status flags
 * that default to false, and passes errorMessage up as the throwable message.
 */
package com.quasavio.ee.shared.core.domain.errors

import io.ktor.http.HttpStatusCode

sealed class RemoteApiError(message: String?) : Throwable(message) {

    /**
     * Null only for UnexpectedResponse; the other subclasses override it as non-null.
     */
    abstract val status: HttpStatusCode?

    class ClientOrigin(
        override val status: HttpStatusCode,
        val errorCode: String? = null,
        val errorName: String? = null,
        val errorMessage: String,
        val isBadRequest: Boolean = false,
        val isUnauthorized: Boolean = false,
        val isForbidden: Boolean = false,
        val isNotFound: Boolean = false,
        val isConflict: Boolean = false,
        val isTooManyRequests: Boolean = false,
        val isUnprocessableEntity: Boolean = false
    ) : RemoteApiError(errorMessage)

    class UnexpectedResponse(
        message: String?,
        override val status: HttpStatusCode? = null
    ) : RemoteApiError(message)

    class RemoteSystem(
        override val status: HttpStatusCode,
        message: String?
    ) : RemoteApiError(message)
}
