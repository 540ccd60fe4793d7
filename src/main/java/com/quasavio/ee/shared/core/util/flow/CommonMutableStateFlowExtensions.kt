/*
 * Extension that wraps a MutableStateFlow in a CommonMutableStateFlow.
 */
@file:JvmName("CommonMutableStateFlowKt")

package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.MutableStateFlow

fun <T> MutableStateFlow<T>.cMutableStateFlow(): CommonMutableStateFlow<T> =
    CommonMutableStateFlow(this)
