/*
 * Renders one requirement line of an alert, optionally with a drawn bullet and a tappable link.
 * With bullets, the row and text are start-aligned and a 22dp spacer leaves room for the dot;
 * without them, both are centered. When a link is given, the text becomes an annotated string, and
 * a tap on its "URL" annotation opens the link value in a browser.
 */
package com.quasavio.ee.us_token.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.dialog.ForusAlertDialogMessage
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.core_ui.util.openUrlInBrowser

@Composable
fun AlertRequirementCell(
    text: String,
    linkText: String? = null,
    linkValue: String? = null,
    showBullets: Boolean = true
) {
    val primaryColor = MaterialTheme.colors.primary

    // Bullet dot drawn left of the text, only when bullets are shown
    val bullets = if (showBullets) {
        Modifier.drawBehind(
            remember<DrawScope.() -> Unit>(primaryColor) {
                {
                    drawCircle(
                        color = primaryColor,
                        radius = 2.dp.toPx(),
                        center = Offset(x = 8.dp.toPx(), y = 10.dp.toPx())
                    )
                }
            }
        )
    } else {
        Modifier
    }

    Row(
        horizontalArrangement = if (showBullets) Arrangement.Start else Arrangement.Center,
        modifier = Modifier
            .fillMaxWidth()
            .then(bullets)
    ) {
        if (showBullets) Spacer(Modifier.width(22.dp))
        val textAlign = if (showBullets) TextAlign.Start else TextAlign.Center

        // Both values are required; if either is null, the cell falls back to plain text with no
        // link.
        if (linkText != null && linkValue != null) {
            val context = LocalContext.current
            val annotatedString = text.asAnnotatedString(linkText, "URL", linkValue)

            ForusAlertDialogMessage(
                text = annotatedString,
                textAlign = textAlign,
                onClick = { offset ->
                    annotatedString.getStringAnnotations("URL", offset, offset)
                        .firstOrNull()?.let {
                            context.openUrlInBrowser(linkValue)
                        }
                }
            )
        } else {
            ForusAlertDialogMessage(
                text = text,
                textAlign = textAlign
            )
        }
    }
}
