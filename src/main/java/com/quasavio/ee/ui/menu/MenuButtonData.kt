package com.quasavio.ee.ui.menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * By default a button is enabled and shows no badge.
 */
internal data class MenuButtonData(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val enabled: Boolean = true,
    val hasBadge: Boolean = false,
    val onClick: () -> Unit
)
