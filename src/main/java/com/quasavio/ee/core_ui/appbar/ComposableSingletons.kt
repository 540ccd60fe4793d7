package com.quasavio.ee.core_ui.appbar

import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.R

/**
 * Fixed sample app bar; navigation click is a no-op.
 */
internal val topAppBarSample: @Composable () -> Unit = {
    ForusTopAppBar(
        actionIcon = R.drawable.ic_bin_32,
        title = "App bar",
        onNavigationIconClick = {}
    )
}
