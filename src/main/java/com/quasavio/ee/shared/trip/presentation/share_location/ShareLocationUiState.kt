/*
 * Share-location state pairing each displayed flag with the callback the UI calls to change it.
 */
package com.quasavio.ee.shared.trip.presentation.share_location

data class ShareLocationUiState(
    val showTooltip: Boolean,
    val onCloseTooltipClick: () -> Unit,
    val isShareLocationOn: Boolean,
    val onIsShareLocationOnChange: (isOn: Boolean) -> Unit,
    val log: (String) -> Unit,
)
