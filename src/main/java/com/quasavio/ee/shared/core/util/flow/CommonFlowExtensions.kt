/*
 * Extension that wraps any Flow in a forwarding CommonFlow.
 */
@file:JvmName("CommonFlowKt")

package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.Flow

fun <T> Flow<T>.cFlow(): CommonFlow<T> = CommonFlow(this)
