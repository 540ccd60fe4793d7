package com.quasavio.ee.shared.core.presentation

import kotlinx.coroutines.CoroutineScope

/**
 * Call form of BaseViewModel.scope used by some view models; a member getScope() would clash with
 * the property's JVM getter.
 */
fun BaseViewModel.getScope(): CoroutineScope = scope
