/*
 * Holds shared button defaults: fixed content padding and a composable that fills in theme colours
 * before handing them to Material's ButtonDefaults.buttonColors.
 */
package com.quasavio.ee.core_ui.components.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ForusButtonDefaults {

    val BUTTON_HORIZONTAL_PADDING = 16.dp
    val BUTTON_VERTICAL_PADDING = 14.dp
    /**
     * Built from the two constants, giving 16 dp on each side and 14 dp top and bottom.
     */
    val CONTENT_PADDING = PaddingValues(
        start = BUTTON_HORIZONTAL_PADDING,
        top = BUTTON_VERTICAL_PADDING,
        end = BUTTON_HORIZONTAL_PADDING,
        bottom = BUTTON_VERTICAL_PADDING
    )

    /**
     * The disabled background is the chosen background copied with alpha 0.5, so a custom
     * backgroundColor also changes it; disabled content keeps the enabled content colour.
     */
    @Composable
    fun buttonColors(
        backgroundColor: Color = MaterialTheme.colors.primary,
        contentColor: Color = MaterialTheme.colors.onPrimary,
        disabledBackgroundColor: Color = backgroundColor.copy(.5F),
        disabledContentColor: Color = contentColor
    ): ButtonColors =
        ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            disabledBackgroundColor = disabledBackgroundColor,
            disabledContentColor = disabledContentColor
        )
}
