/*
 * Pairs a requirement's text with named arguments, which default to an empty map.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import com.quasavio.ee.shared.core.util.UiText

data class MarketplaceRequirement(
    val text: UiText,
    val args: Map<String, String> = emptyMap(),
)
