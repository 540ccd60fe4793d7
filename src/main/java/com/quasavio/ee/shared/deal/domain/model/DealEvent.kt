/*
 * Sealed marker type, so every implementation must sit in this module and package.
 */
package com.quasavio.ee.shared.deal.domain.model

sealed interface DealEvent
