/*
 * Describes one menu entry; onClick defaults to doing nothing.
 */
package com.quasavio.ee.shared.core.presentation.menu

data class MenuItem(
    val id: String,
    val iconResId: Int,
    val title: String,
    val onClick: () -> Unit = {}
)
