/*
 * Holds a composable lambda that draws the positive dialog icon tinted ZombieGrey600, with a null
 * content description so accessibility services treat it as decorative.
 */
package com.quasavio.ee.presentation.home

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.quasavio.ee.core_ui.theme.ZombieGrey600

@Suppress("unused")
internal val badgeIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = com.quasavio.ee.core_ui.R.drawable.ic_dialog_positive_icon),
        contentDescription = null,
        tint = ZombieGrey600,
    )
}
