/*
 * Composable getters that turn a resource name into a drawable or string resource id through the
 * current Context.
 */
package com.quasavio.ee.core_ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.quasavio.ee.shared.core.util.getDrawableResId
import com.quasavio.ee.shared.core.util.getStringResId

val String.drawableResId
    @Composable get() = LocalContext.current.getDrawableResId(this)
val String.stringResId
    @Composable get() = LocalContext.current.getStringResId(this)
