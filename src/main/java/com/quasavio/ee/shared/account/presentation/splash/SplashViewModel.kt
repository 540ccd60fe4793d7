/*
 * Abstract splash view model that exposes only a stream of one-shot navigation events.
 */
package com.quasavio.ee.shared.account.presentation.splash

import com.quasavio.ee.shared.core.presentation.BaseViewModel
import com.quasavio.ee.shared.core.util.flow.CommonFlow

abstract class SplashViewModel : BaseViewModel() {
    abstract val eventFlow: CommonFlow<SplashUiEvent>
}
