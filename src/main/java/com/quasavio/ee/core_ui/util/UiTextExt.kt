/*
 * Resolves UiText through the current Context, and stringOrEmpty falls back to "" when
 * asStringOrNull returns null.
 */
package com.quasavio.ee.core_ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.asStringOrNull

val UiText.string
    @Composable get() = this.asStringOrNull(LocalContext.current)

val UiText.stringOrEmpty
    @Composable get() = string ?: ""
