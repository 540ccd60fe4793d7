/*
 * Shows an HTML string in Compose by hosting a platform TextView through AndroidView, with
 * HtmlCompat turning the markup into styled text. The color defaults to the theme's primary color,
 * and the size is read in the given TypedValue unit, which defaults to density-independent pixels.
 * A preview renders sample markup inside the app theme.
 */
package com.quasavio.ee.core_ui.components.text

import android.util.TypedValue
import android.widget.TextView
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import com.quasavio.ee.core_ui.theme.ForusTheme

@Composable
fun HtmlText(
        content: String,
        modifier: Modifier = Modifier,
        color: Int = MaterialTheme.colors.primary.toArgb(),
        size: Float = 16f,
        unit: Int = TypedValue.COMPLEX_UNIT_DIP
) {
    // The factory builds the TextView once, while update runs again whenever content, color, size
    // or unit change, so all three setters are reapplied together. Flag 0 selects HtmlCompat's
    // legacy parsing mode.
    AndroidView(
            factory = { context -> TextView(context) },
            modifier = modifier,
            update = {
                it.setTextColor(color)
                it.setTextSize(unit, size)
                it.text = HtmlCompat.fromHtml(content, 0)
            }
    )
}

@Composable
@Preview
fun HtmlTextPreview() {
    val html =
            "<h1>HTML Ipsum Presents</h1>" +
                    "<p><strong>Pellentesque habitant morbi tristique</strong> senectus et netus " +
                    "et malesuada fames ac turpis egestas. Vestibulum tortor quam, feugiat vitae, " +
                    "ultricies eget, tempor sit amet, ante. Donec eu libero sit amet quam egestas " +
                    "semper. <em>Aenean ultricies mi vitae est.</em> Mauris placerat eleifend leo. " +
                    "Quisque sit amet est et sapien ullamcorper pharetra. Vestibulum erat wisi, " +
                    "condimentum sed, <code>commodo vitae</code>, ornare sit amet, wisi. Aenean " +
                    "fermentum, elit eget tincidunt condimentum, eros ipsum rutrum orci, sagittis " +
                    "tempus lacus enim ac dui. " +
                    "<a href=\"#\">Donec non enim</a> in turpis pulvinar facilisis. Ut felis.</p>" +
                    "</code></pre>"

    // Surface gives the preview a themed background behind the primary-colored text.
    ForusTheme { Surface { HtmlText(html) } }
}
