package com.quasavio.ee.car_sharing.ui.extensions

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the nearest scrollable parent so the element is fully visible whenever it gains focus,
 * e.g. a text field tapped near the bottom of a scrolling form. The scroll runs in coroutineScope.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.bringIntoView(coroutineScope: CoroutineScope): Modifier = composed {
    val requester = remember { BringIntoViewRequester() }
    bringIntoViewRequester(requester)
        .onFocusEvent {
            if (it.isFocused) {
                coroutineScope.launch { requester.bringIntoView() }
            }
        }
}
