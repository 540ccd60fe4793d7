/*
 * Turns a Throwable into displayable UiText. It returns null for unrecognized errors and for
 * client errors whose message is blank.
 */
package com.quasavio.ee.shared.core.presentation.errors

import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource

fun Throwable.toDisplayMessage(): UiText? =
    when (this) {
        is NetworkingError -> {
            uiTextResource("no_internet_connection_try_again")
        }
        is RemoteApiError.ClientOrigin -> {
            // The too-many-requests check runs first, so such responses show the fixed resource
            // text even when errorMessage is non-blank.
            if (isTooManyRequests) {
                uiTextResource("error_too_many_requests_try_again")
            } else if (errorMessage.isNotBlank()) {
                errorMessage.uiTextRaw()
            } else {
                null
            }
        }
        is UiTextError -> {
            text
        }
        else -> null
    }
