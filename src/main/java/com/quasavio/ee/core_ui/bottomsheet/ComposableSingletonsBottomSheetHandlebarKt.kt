/*
 * Holds one shared composable lambda that draws BottomSheetHandlebar, so callers reading handlebar
 * share one instance unless it is reassigned.
 */
package com.quasavio.ee.core_ui.bottomsheet

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsBottomSheetHandlebarKt {
    @JvmField
    internal var handlebar: @Composable() () -> Unit =
        @Composable {
            BottomSheetHandlebar()
        }
}
