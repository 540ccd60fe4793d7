/*
 * Draws an empty state with a single centered button. The button shows the ic_bullhorn_24 icon and
 * the add-order label, and it hands clicks straight to the caller's onCreateOrderClick lambda.
 */
package com.quasavio.ee.us_token.ui.marketplace.my_orders

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonIcon
import com.quasavio.ee.core_ui.components.button.ForusButtonText

@Composable
internal fun EmptyContent(onCreateOrderClick: () -> Unit) {
    // Filling all available space and centering puts the lone button in the middle of whatever
    // area the caller gives this composable.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        ForusButton(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            onClick = onCreateOrderClick
        ) {
            ForusButtonIcon(
                iconId = R.drawable.ic_bullhorn_24,
            )
            // Keeps an 8 dp gap between the icon and the label inside the button.
            Spacer(Modifier.width(8.dp))
            ForusButtonText(
                text = stringResource(R.string.marketplace_empty_state_add_order_button),
            )
        }
    }
}
