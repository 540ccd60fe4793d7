/*
 * Each function passes its argument to the matching receiver extension and returns that result
 * unchanged, so cFlow(x) and x.cFlow() give the same wrapper.
 */
package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Argument forms of the cFlow/cStateFlow/cMutableStateFlow extensions, e.g. cStateFlow(mStateFlow).
 */
fun <T> cFlow(flow: Flow<T>): CommonFlow<T> = flow.cFlow()

fun <T> cStateFlow(flow: StateFlow<T>): CommonStateFlow<T> = flow.cStateFlow()

fun <T> cMutableStateFlow(flow: MutableStateFlow<T>): CommonMutableStateFlow<T> = flow.cMutableStateFlow()
