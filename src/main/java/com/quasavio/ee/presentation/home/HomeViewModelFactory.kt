/*
 * Hands ViewModelProvider the HomeViewModel from the Koin root scope instead of constructing one.
 * The requested class is never consulted.
 */
package com.quasavio.ee.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quasavio.ee.AppComponent
import com.quasavio.ee.shared.home.presentation.HomeViewModel

internal class HomeViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The result is cast to T unchecked.
        @Suppress("UNCHECKED_CAST")
        return AppComponent.koin.scopeRegistry.rootScope.get<HomeViewModel>(HomeViewModel::class) as T
    }
}
