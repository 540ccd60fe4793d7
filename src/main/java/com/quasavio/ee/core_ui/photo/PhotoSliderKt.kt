/*
 * Shows photos from a list of URLs in a horizontally swipeable pager, each cropped to fill its
 * page, with a bullet indicator over the bottom centre when there is more than one photo. The
 * pager state's current page picks the highlighted bullet. A tapped bullet passes its index back,
 * and the pager animates to that page inside a remembered coroutine scope.
 */
@file:JvmName("PhotoSliderKt")

package com.quasavio.ee.core_ui.photo

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.quasavio.ee.core_ui.components.bullets.Bullets
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PhotoSlider(
    modifier: Modifier = Modifier,
    photoUrls: List<String>
) {
    val coroutineScope = rememberCoroutineScope()
    // The page count is a lambda, so it is read again when the list changes, and an empty list
    // gives zero pages.
    val pagerState = rememberPagerState(
        pageCount = { photoUrls.size }
    )

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The caller's modifier sizes the pager rather than the outer Box.
        HorizontalPager(
            state = pagerState,
            modifier = modifier
        ) { position ->
            val photoUrl = photoUrls[position]
            AsyncImage(
                model = photoUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
        if (photoUrls.size > 1) {
            Bullets(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 12.dp),
                count = photoUrls.size,
                selectedIndex = pagerState.currentPage,
                bulletSize = 6.dp,
                spacing = 4.dp,
                selectedColor = Color.White,
                unselectedColor = Color.White.copy(alpha = 0.6f),
            ) {
                // animateScrollToPage suspends, so it runs in a scope tied to this composition.
                coroutineScope.launch {
                    pagerState.animateScrollToPage(it)
                }
            }
        }
    }
}
