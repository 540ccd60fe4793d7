/*
 * Runs a view model event's suspend handler once per event instance, then marks the event handled.
 */
package com.quasavio.ee.car_sharing.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.quasavio.ee.shared.car_sharing.presentation.ViewModelEvent
import kotlinx.coroutines.CoroutineScope

@Composable
fun <T : Any> EventEffect(
    event: ViewModelEvent<T>?,
    block: suspend CoroutineScope.(T) -> Unit,
) {
    event ?: return
    LaunchedEffect(event) {
        block(event.data)
        // Skipped if the block throws or the effect is cancelled first.
        event.onHandled()
    }
}
