/*
 * A sealed marker interface, so Kotlin keeps its implementations in this module and package.
 */
package com.quasavio.ee.shared.us_token.presentation.transfer

sealed interface UsTokenTransferUiEvent
