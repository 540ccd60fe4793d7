/*
 * Draws a top app bar with a 44dp round button at the start and an optional token count at the
 * end. If showMenu is true, the button is a profile image with an optional badge dot. Otherwise it
 * is a raised white disc holding a back arrow. Both variants call onNavigationIconClick and use
 * navigationIconContentDescription. A weighted spacer pushes the token logo and text to the end,
 * and they respond to clicks only when onTokensClick is given.
 */
package com.quasavio.ee.us_token.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.TopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.util.mirror

@Composable
fun ForusTopTokensBar(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    showMenu: Boolean = true,
    showMenuBadge: Boolean = false,
    navigationIconContentDescription: String = "menu",
    tokens: String? = null,
    onTokensClick: (() -> Unit)? = null,
    onNavigationIconClick: () -> Unit = {},
) {
    TopAppBar(
        modifier = modifier, backgroundColor = backgroundColor, contentPadding = PaddingValues(vertical = 6.dp, horizontal = 12.dp), elevation = 0.dp
    ) {
        if (showMenu) {
            // TopEnd alignment places any later child, such as the badge, over the avatar's
            // top-end corner.
            Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.TopEnd) {
                // navigationIconContentDescription describes this icon as well as the back icon.
                Icon(painterResource(R.drawable.ic_profile_44), contentDescription = navigationIconContentDescription, modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onNavigationIconClick), tint = Color.Unspecified)
                // The 12dp dot is drawn on top of the avatar rather than beside it.
                if (showMenuBadge) {
                    Box(modifier = Modifier
                        .size(12.dp)
                        .background(secondary, CircleShape))
                }
            }
        } else {
            // The shadow and background share CircleShape, so the button looks like a raised disc.
            // The click is attached to the whole 44dp Box, not just the small arrow.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .shadow(4.dp, CircleShape)
                    .background(Color.White, CircleShape)
                    .clickable(onClick = onNavigationIconClick), contentAlignment = Alignment.Center
            ) {
                Icon(
                    painterResource(R.drawable.ic_back_10_19),
                    contentDescription = navigationIconContentDescription,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(width = 10.dp, height = 19.dp)
                        .mirror(),
                    tint = primary
                )
            }
        }
        // Weight 1f takes all remaining width in the bar's row, so the token items end up at the
        // far end.
        Spacer(modifier = Modifier.weight(1f))
        // A null tokens value hides both the logo and the count. An empty string still shows the
        // logo.
        if (tokens != null) {
            // One modifier is shared by the logo and the text, so both trigger the same callback.
            // With a null onTokensClick, both stay non-interactive.
            val tokensModifier = onTokensClick?.let { Modifier.clickable(onClick = it) } ?: Modifier
            Icon(
                painterResource(R.drawable.ic_forus_logo_32), contentDescription = "token", modifier = Modifier
                    .size(16.dp)
                    .then(tokensModifier), tint = Color.Unspecified
            )
            Text(
                text = tokens, modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .then(tokensModifier), color = primary, style = TypographyMaterial3.titleMedium3.copy(fontSize = 20.sp, fontWeight = FontWeight.Bold)
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun ForusTopTokensBarPreview() {
    ForusTheme {
        // No tokens are passed, so the preview shows only the profile button. Its onTokensClick
        // lambda never takes effect.
        ForusTopTokensBar(Modifier.fillMaxWidth(), onTokensClick = {})
    }
}
