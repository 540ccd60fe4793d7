package com.quasavio.ee.ui.menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Private to this file; by default a button is enabled and shows no badge.
 */
private data class MenuButtonData(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val enabled: Boolean = true,
    val hasBadge: Boolean = false,
    val onClick: () -> Unit
)
