/*
 * Declares a pointer input handler that returns at once without reading any pointer events.
 */
package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.carSharingHomePointerInputBlock() = Unit
