/*
 * Extension that wraps any StateFlow in a delegating CommonStateFlow.
 */
@file:JvmName("CommonStateFlowKt")

package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.StateFlow

fun <T> StateFlow<T>.cStateFlow(): CommonStateFlow<T> = CommonStateFlow(this)
