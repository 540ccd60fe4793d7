/*
 * Describes an alert that lists marketplace requirements under an image key and title, with one
 * primary button and its callback.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import com.quasavio.ee.shared.core.util.UiText

data class MarketplaceRequirementsAlertState(
    val imageKey: String,
    val title: UiText,
    val requirements: List<MarketplaceRequirement>,
    val primaryButtonText: UiText,
    val onPrimaryClicked: () -> Unit,
)
