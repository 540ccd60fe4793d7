/*
 * Holds one shared composable lambda, defaultDragHandle, that renders
 * ForusBottomSheetDefaults.DragHandle called with no arguments.
 */
package com.quasavio.ee.core_ui.bottomsheet

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsModalBottomSheetKt {
    @JvmField
    internal var defaultDragHandle: @Composable() () -> Unit =
        @Composable {
            ForusBottomSheetDefaults.DragHandle()
        }
}
