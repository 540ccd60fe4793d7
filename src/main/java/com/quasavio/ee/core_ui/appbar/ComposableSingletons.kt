package com.quasavio.ee.core_ui.appbar

import androidx.compose.runtime.Composable
import com.quasavio.ee.core_ui.R

/**
 * Fixed sample app bar; start-view click is a no-op, end icon bold.
 */
internal val `lambda-1`: @Composable () -> Unit = {
    ForusTopAppBar(
        endIconRes = R.drawable.ic_bin_32,
        isEndImageBold = true,
        startTextString = "App bar",
        onStartViewClick = {}
    )
}
