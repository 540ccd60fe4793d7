/*
 * Sealed marker type for token events; implementations such as OnTokensReceived must share its
 * module and package, so a when over it can be exhaustive.
 */
package com.quasavio.ee.shared.us_token.domain.model

sealed interface UsTokenEvent
