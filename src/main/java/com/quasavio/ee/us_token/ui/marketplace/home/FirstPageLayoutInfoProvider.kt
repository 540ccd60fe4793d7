/*
 * Exposes the first page's list state as a function that reads its current layout info on each
 * call.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

private class FirstPageLayoutInfoProvider(
    private val firstPageListState: LazyListState,
) : () -> LazyListLayoutInfo {
    override fun invoke(): LazyListLayoutInfo = firstPageListState.layoutInfo
}
