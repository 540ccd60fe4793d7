package com.quasavio.ee.shared.core.data.api.exceptions

import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponse

/**
 * The base class for response exceptions allowing for further
 * exception handling, depending on the HTTP Status.
 *
 * @see com.quasavio.ee.shared.core.data.api.exceptions.ResponseException
 */
open class ResponseException(
    val request: HttpRequest,
    val response: HttpResponse,
    /**
     * Error code specified by the API.
     */
    val errorCode: String?,

    /**
     * Error name specified by the API.
     */
    val errorName: String?,

    /**
     * Error message of the response.
     */
    val errorMessage: String,
) : Exception("Request: ${request.url}; Response: $errorMessage [${response.status}]") {
    /**
     * This is the integer form of response.status, e.g. 404, which the transformers compare
     * against ranges.
     */
    val httpStatusCode: Int
        get() = response.status.value
}
