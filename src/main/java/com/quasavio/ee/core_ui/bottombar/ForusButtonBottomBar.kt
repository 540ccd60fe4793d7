package com.quasavio.ee.core_ui.bottombar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.theme.ForusTheme

/**
 * Bottom bar containing primary call-to-action button.
 *
 * @param text text displayed by the button
 * @param enabled whether the button is enabled
 * @param loading whether the button should display a loading indicator
 * @param onClick handler invoked when the button is pressed
 */
@Composable
fun ForusButtonBottomBar(
    modifier: Modifier = Modifier,
    buttonPadding: PaddingValues = PaddingValues(
        start = 38.dp, top = 12.dp, end = 38.dp, bottom = 38.dp
    ),
    enabled: Boolean = true,
    loading: Boolean = false,
    text: String,
    onClick: () -> Unit,
) {
    // Padding comes before fillMaxWidth, so it sits outside the button. On a 360dp-wide parent the
    // default 38dp side insets leave the button 284dp wide.
    ForusButton(
        modifier = modifier
            .padding(buttonPadding)
            .fillMaxWidth(),
        onClick = onClick,
        enabled = enabled,
        loading = loading,
        text = text
    )
}

/**
 * Renders with the defaults only, so the button is enabled and not loading.
 */
@Preview
@Composable
private fun ForusButtonBottomBarPreview() {
    ForusTheme {
        ForusButtonBottomBar(
            text = "Button",
            onClick = {}
        )
    }
}
