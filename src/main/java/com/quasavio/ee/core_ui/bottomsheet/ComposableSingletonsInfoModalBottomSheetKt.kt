/*
 * Holds shared composable lambdas for the info bottom sheet. One is a 32 dp close icon tinted with
 * primary, and another is sample content with a fixed title, body text and button label. The
 * surface lambda reads infoContentSample each time it runs, which ties the two sample fields
 * together.
 */
package com.quasavio.ee.core_ui.bottomsheet

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.primary

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsInfoModalBottomSheetKt {
    @JvmField
    internal var closeIcon: @Composable() () -> Unit =
        @Composable {
            // Arguments are positional: painter, content description (none here), modifier, then
            // tint.
            Icon(
                painterResource(R.drawable.ic_close_32),
                null,
                Modifier.size(32.dp),
                primary,
            )
        }

    @JvmField
    internal var infoContentSample: @Composable() () -> Unit =
        @Composable {
            // Both callbacks are empty lambdas, so interactions in this sample do nothing.
            Content(
                "Estimated Value",
                "This is the estimated value of your Tokens. It’s the estimated value of the latest average of token sales listings",
                "Close",
                {},
                {},
            )
        }

    // Preview content wrapped in a surface
    @JvmField
    internal var infoContentSampleSurface: @Composable() () -> Unit =
        @Composable {
            // Uses infoContentSample as its content, so edits there also change this surface.
            Surface(content = infoContentSample)
        }
}
