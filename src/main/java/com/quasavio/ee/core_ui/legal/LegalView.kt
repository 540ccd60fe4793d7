/*
 * Renders a legal agreement screen with a title, the agreement as HTML in a fixed-height scrolling
 * box, a tappable agree row and an accept button. The agree flag lives only in this composable's
 * remembered state and starts unchecked. The accept button is enabled only while that flag is set
 * and the caller's loading flag is false. What accepting does is left to onAcceptClick.
 */
package com.quasavio.ee.core_ui.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.text.HtmlText
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ZombieGrey100

@Composable
fun LegalView(
    modifier: Modifier = Modifier,
    loading: Boolean,
    title: String,
    agreement: String,
    acceptText: String,
    onAcceptClick: () -> Unit,
) {
    // The flag survives recomposition through remember, but it is reset to false whenever the
    // composable leaves and re-enters composition.
    var isAgreeChecked by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 35.dp, end = 16.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 10.dp),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleLarge,
        )

        // Modifier order matters here: the top padding sits outside the grey rounded background,
        // and the 16dp padding comes after verticalScroll, so it scrolls with the content instead
        // of staying fixed. The fixed 300dp height is what makes long agreements scroll inside the
        // box.
        Box(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(300.dp)
                .background(
                    shape = RoundedCornerShape(12.dp),
                    color = ZombieGrey100,
                )
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            HtmlText(agreement)
        }

        // The 17dp top padding lies outside the click area, while the 9dp padding after clickable
        // enlarges the tappable region around both the icon and the label.
        Row(
            modifier = Modifier
                .padding(top = 17.dp)
                .clickable {
                    isAgreeChecked = isAgreeChecked.not()
                }
                .padding(9.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Color.Unspecified draws the checkbox drawable in its own colors rather than tinting
            // it with the content color.
            Icon(
                painter = when (isAgreeChecked) {
                    true -> painterResource(id = R.drawable.ic_checkbox_on_30)
                    false -> painterResource(id = R.drawable.ic_checkbox_off_30)
                },
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Color.Unspecified,
            )
            Text(
                text = stringResource(R.string.tokens_agreement_sheet_agree_checkbox),
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        // Both conditions must hold. A checked box while loading is true still gives a disabled
        // button, and so does an unchecked box while loading is false.
        ForusButton(
            onClick = onAcceptClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 28.dp),
            enabled = isAgreeChecked && !loading,
            text = acceptText,
        )
    }
}
