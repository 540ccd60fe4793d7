/*
 * Draws a pill-shaped clickable chip with an icon and a one-line label for switching between map
 * and list display. It holds no state, so the caller must pass the current mode and change it in
 * onClick for the chip to update.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.car_sharing.R
import com.quasavio.ee.core_ui.R as CoreR
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.shared.car_sharing.presentation.model.DisplayMode

@Composable
fun DisplayModeButton(
    modifier: Modifier = Modifier,
    mode: DisplayMode,
    onClick: () -> Unit
) {
    // The button offers switching to the other mode, so it shows the opposite icon and label
    val painter = when (mode) {
        // Because the when is used as a value, it must cover every DisplayMode, so adding a mode
        // needs a branch here and in the title below.
        DisplayMode.Map -> painterResource(R.drawable.ic_list_24)
        DisplayMode.List -> painterResource(R.drawable.ic_map_24)
    }

    val title = when (mode) {
        // Labels come from the core UI module's resources, hence the CoreR alias.
        DisplayMode.Map -> stringResource(CoreR.string.common_view_list)
        DisplayMode.List -> stringResource(CoreR.string.common_view_map)
    }
    
    // The 122 dp radius is far more than half the chip's height, so the ends render as full
    // semicircles. Shadow and background share the shape so they line up. Clickable comes before
    // padding, so the padding is part of the touch area.
    Row(
        modifier = modifier
            .shadow(
                elevation = 2.dp,
                shape = RoundedCornerShape(122.dp)
            )
            .background(
                color = Color.White,
                shape = RoundedCornerShape(122.dp),
            )
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description is null because the label beside it already states the action.
        Icon(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Black,
        )

        // One line keeps the chip a single row even when a label is long.
        Text(
            text = title,
            style = TypographyMaterial3.titleMedium,
            color = Color.Black,
            maxLines = 1,
        )
    }
}
