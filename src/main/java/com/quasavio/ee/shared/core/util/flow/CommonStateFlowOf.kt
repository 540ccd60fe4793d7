package com.quasavio.ee.shared.core.util.flow

import kotlinx.coroutines.flow.StateFlow

/**
 * The call form `cStateFlow(flow)` used across the tree; same as `flow.cStateFlow()`.
 */
fun <T> cStateFlow(flow: StateFlow<T>): CommonStateFlow<T> = flow.cStateFlow()
