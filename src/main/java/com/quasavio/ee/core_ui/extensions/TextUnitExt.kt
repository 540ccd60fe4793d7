/*
 * Cancels the user's font scale by dividing the value by LocalDensity's fontScale before making
 * sp, so 16 at a scale of 1.25 gives 12.8 sp; being @Composable, these can only be read during
 * composition.
 */
package com.quasavio.ee.core_ui.extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

val Int.nonScaledSp: TextUnit
    @Composable
    get() {
        val localDensity = LocalDensity.current
        return (this / localDensity.fontScale).sp
    }

val Float.nonScaledSp: TextUnit
    @Composable
    get() {
        val localDensity = LocalDensity.current
        return (this / localDensity.fontScale).sp
    }

val TextUnit.nonScaledSp: TextUnit
    @Composable
    get() {
        val localDensity = LocalDensity.current
        // Only the raw value is kept, so an em TextUnit comes back as sp.
        return (this.value / localDensity.fontScale).sp
    }
