/*
 * Exposes the Android viewModelScope as a public scope and adds clear(), which cancels that scope
 * and then runs onCleared.
 */
package com.quasavio.ee.shared.core.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

open class BaseViewModel : ViewModel() {
    val scope: CoroutineScope = viewModelScope

    override fun onCleared() {
        super.onCleared()
    }

    fun clear() {
        scope.cancel()
        onCleared()
    }
}
