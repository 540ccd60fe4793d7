/*
 * Wraps the Material 3 Switch with fixed theme colours and an empty thumb slot, so the thumb draws
 * with no icon. The same interaction source is read here and handed to the Switch, so the press,
 * focus and hover events the Switch itself raises feed back into its colour choice.
 */
package com.quasavio.ee.core_ui.components.toggle

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.theme.ZombieGrey500
import com.quasavio.ee.core_ui.theme.ZombieGrey800

@Composable
fun ForusSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    // Each of these three collectors is its own State that the Switch updates through the shared
    // interaction source.
    val isPressed by interactionSource.collectIsPressedAsState()
    val isFocussed by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()

    // The remember has no keys, but the lambda reads the three delegated States, so it recomputes
    // when any of them changes. Readers only see a new value when the combined result flips:
    // pressing an already focused switch keeps it true.
    val isInteracting by remember {
        derivedStateOf { isPressed || isFocussed || isHovered }
    }

    // Only the enabled checked thumb reacts to interaction: it is ZombieGrey100 while pressed,
    // focused or hovered, and white otherwise. The checked track takes the primary colour of the
    // androidx.compose.material theme, every other colour is fixed, and all borders are
    // transparent.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        thumbContent = {},
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = if (isInteracting) ZombieGrey100 else Color.White,
            checkedTrackColor = MaterialTheme.colors.primary,
            checkedBorderColor = Color.Transparent,
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = ZombieGrey500,
            uncheckedBorderColor = Color.Transparent,
            disabledCheckedThumbColor = ZombieGrey100,
            disabledCheckedTrackColor = ZombieGrey800,
            disabledCheckedBorderColor = Color.Transparent,
            disabledUncheckedThumbColor = ZombieGrey100,
            disabledUncheckedTrackColor = ZombieGrey800,
            disabledUncheckedBorderColor = Color.Transparent
        ),
        interactionSource = interactionSource
    )
}
