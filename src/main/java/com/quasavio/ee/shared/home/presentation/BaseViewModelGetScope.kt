package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Call form of BaseViewModel.scope used by the home view model; a member getScope() would clash
 * with the property's JVM getter.
 */
internal fun BaseViewModel.getScope(): CoroutineScope = scope
