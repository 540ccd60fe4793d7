/*
 * Maps a ResponseException into the domain RemoteApiError types by HTTP status. A 4xx response
 * becomes ClientOrigin with one flag per recognised status, and any other status becomes
 * RemoteSystem. Any other throwable is returned unchanged, so this transformer can sit in a chain
 * with others.
 */
package com.quasavio.ee.shared.core.data.api.exceptions

import com.quasavio.ee.shared.core.domain.errors.ErrorTransformer
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import io.ktor.http.HttpStatusCode

/**
 * [ErrorTransformer] that tries to transform the API error [ResponseException]
 * into the centrally managed [com.quasavio.ee.shared.core.domain.errors.RemoteApiError].
 *
 * @see ResponseException
 */
object HttpIntegrationErrorTransformer : ErrorTransformer {
    override fun transform(incoming: Throwable): Throwable {
        if (incoming is ResponseException) {
            // The range is inclusive, so both 400 and 499 count as client errors. A 302 or a 503
            // falls to the else branch.
            return if (incoming.httpStatusCode in 400..499) {
                // Each flag is true only for its exact code. For example, 404 sets isNotFound and
                // leaves the others false, while an unlisted 4xx such as 418 sets none.
                RemoteApiError.ClientOrigin(
                    status = incoming.response.status,
                    errorCode = incoming.errorCode,
                    errorName = incoming.errorName,
                    errorMessage = incoming.errorMessage,
                    isBadRequest = incoming.httpStatusCode == HttpStatusCode.BadRequest.value,
                    isUnauthorized = incoming.httpStatusCode == HttpStatusCode.Unauthorized.value,
                    isForbidden = incoming.httpStatusCode == HttpStatusCode.Forbidden.value,
                    isNotFound = incoming.httpStatusCode == HttpStatusCode.NotFound.value,
                    isConflict = incoming.httpStatusCode == HttpStatusCode.Conflict.value,
                    isTooManyRequests = incoming.httpStatusCode == HttpStatusCode.TooManyRequests.value,
                    isUnprocessableEntity = incoming.httpStatusCode == HttpStatusCode.UnprocessableEntity.value,
                )
            } else {
                RemoteApiError.RemoteSystem(
                    status = incoming.response.status,
                    message = incoming.errorMessage,
                )
            }
        }
        return incoming
    }
}
