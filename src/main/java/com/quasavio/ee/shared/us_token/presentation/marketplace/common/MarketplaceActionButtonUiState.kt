/*
 * Describes an action button: its label, an enabled flag defaulting to true, and a click callback.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import com.quasavio.ee.shared.core.util.UiText

data class MarketplaceActionButtonUiState(
    val title: UiText,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
