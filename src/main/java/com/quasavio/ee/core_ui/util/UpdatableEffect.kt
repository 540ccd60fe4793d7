/*
 * Runs a suspend block with the Updatable's value, and cancels and relaunches it whenever index
 * changes, even if the value is unchanged.
 */
package com.quasavio.ee.core_ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.quasavio.ee.shared.core.presentation.Updatable
import kotlinx.coroutines.CoroutineScope

@Composable
fun <T> UpdatableEffect(
    updatable: Updatable<T>,
    block: suspend CoroutineScope.(T) -> Unit
) {
    LaunchedEffect(updatable.index) {
        block(updatable.value)
    }
}
