/*
 * Adds a wrap extension that puts a Flow inside a CFlow.
 */
package com.quasavio.ee.shared.core.util

import kotlinx.coroutines.flow.Flow

fun <T> Flow<T>.wrap(): CFlow<T> = CFlow(this)
