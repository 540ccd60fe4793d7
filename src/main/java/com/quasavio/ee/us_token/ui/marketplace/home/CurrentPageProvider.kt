/*
 * Wraps a PagerState as a function that reads its current page each time it is called.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.pager.PagerState

private class CurrentPageProvider(private val pagerState: PagerState) : () -> Int {
    override fun invoke(): Int = pagerState.currentPage
}
