/*
 * Draws a custom top app bar on the Material TopAppBar with zero elevation and a transparent
 * default background. Content flows left to right in the bar's row: an optional navigation
 * control, a weighted spacer, then an optional logo, title and action icon. The navigation control
 * is either a caller-supplied drawable or a default white circular back button. A preview renders
 * the bar inside the app theme.
 */
package com.quasavio.ee.core_ui.appbar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.util.mirror

/**
 * showNavigationIcon gates both navigation branches, and a null navigationIcon selects the default
 * back button. Logo, title and action each appear only when requested or non-null.
 */
@Composable
fun ForusTopAppBar(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    showNavigationIcon: Boolean = true,
    @DrawableRes navigationIcon: Int? = null,
    navigationIconContentDescription: String? = "back",
    @DrawableRes actionIcon: Int? = null,
    actionIconContentDescription: String? = null,
    actionIconEnabled: Boolean = true,
    showForusLogo: Boolean = false,
    title: String? = null,
    onNavigationIconClick: () -> Unit = {},
    onActionIconClick: () -> Unit = {},
) {
    TopAppBar(
        modifier = modifier,
        backgroundColor = backgroundColor,
        elevation = 0.dp,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
    ) {
        if (showNavigationIcon && navigationIcon != null) {
            // clip comes before clickable so the ripple stays inside the circle. padding comes
            // after it, so the whole 48dp area takes taps while the drawable is inset 4dp on each
            // side.
            Icon(
                painter = painterResource(id = navigationIcon),
                contentDescription = navigationIconContentDescription,
                modifier = Modifier
                    .clip(CircleShape)
                    .size(48.dp)
                    .clickable(onClick = onNavigationIconClick)
                    .padding(4.dp)
                    .mirror(),
                tint = Color.Black
            )
        } else if (showNavigationIcon) {
            // Default back control: a 44dp white circle with a 4dp shadow, clickable over its full
            // area, with a fixed 10x19dp drawable centred and nudged by 4dp end padding.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .shadow(4.dp, CircleShape)
                    .background(Color.White, CircleShape)
                    .clickable(onClick = onNavigationIconClick),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_back_10_19),
                    contentDescription = navigationIconContentDescription,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(10.dp, 19.dp)
                        .mirror(),
                    tint = primary
                )
            }
        }
        // weight(1f) takes all leftover row width, pushing logo, title and action to the trailing
        // edge even when no navigation control is shown.
        Spacer(Modifier.weight(1f))
        if (showForusLogo) {
            Icon(
                painter = painterResource(id = R.drawable.ic_forus_logo_32),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.Unspecified
            )
        }
        // Skipped entirely when title is null. The text is limited to one line, and the size and
        // weight are given both directly and in the copied style with the same values.
        title?.let { text ->
            Text(
                text = text,
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colors.primary,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = TypographyMaterial3.titleMedium3.copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
        }
        actionIcon?.let {
            // When enabled, the icon gets the click handler. When disabled, it is drawn at half
            // opacity with no click handler, so taps do nothing.
            val alphaModifier = if (actionIconEnabled) {
                Modifier.clickable(onClick = onActionIconClick)
            } else {
                Modifier.alpha(0.5f)
            }
            // clickable or alpha is applied at the full 48dp before padding(12.dp), so the painted
            // icon area is 48 − 2×12 = 24dp inside a 48dp touch target.
            Icon(
                painter = painterResource(id = it),
                contentDescription = actionIconContentDescription,
                modifier = Modifier
                    .clip(CircleShape)
                    .size(48.dp)
                    .then(alphaModifier)
                    .padding(12.dp)
                    .mirror(),
                tint = primary
            )
        }
    }
}

/**
 * Supplies both a custom navigation drawable and an action drawable, so the preview shows the
 * first navigation branch and an enabled action icon.
 */
@Preview(showBackground = true)
@Composable
private fun ForusTopAppBarPreview() {
    ForusTheme {
        ForusTopAppBar(
            navigationIcon = R.drawable.icon_arrow_back,
            actionIcon = com.quasavio.ee.core_ui.R.drawable.ic_top_app_info
        )
    }
}
