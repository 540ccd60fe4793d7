/*
 * Holds one menu entry's id, drawable icon resource and display title.
 */
package com.quasavio.ee.presentation.common.menu

import androidx.annotation.DrawableRes

data class MenuItem(
    val id: String,
    @DrawableRes val iconResId: Int,
    val title: String
)
