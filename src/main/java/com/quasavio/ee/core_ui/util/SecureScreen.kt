/*
 * Sets FLAG_SECURE on the hosting activity's window while this composable is in the composition,
 * which blocks screenshots and non-secure displays, and clears the flag on disposal.
 */
package com.quasavio.ee.core_ui.util

import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun SecureScreen() {
    val context = LocalContext.current

    // The Unit key makes the effect run once each time the composable enters composition.
    DisposableEffect(Unit) {
        val window = context.findActivity().window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        onDispose {
            window?.clearFlags(
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }
}
