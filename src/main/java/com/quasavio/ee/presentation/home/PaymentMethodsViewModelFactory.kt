/*
 * Hands ViewModelProvider the PaymentMethodsViewModel from the Koin root scope instead of
 * constructing one.
 */
package com.quasavio.ee.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quasavio.ee.AppComponent
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel

internal class PaymentMethodsViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested class is ignored, and the result is cast to T unchecked.
        @Suppress("UNCHECKED_CAST")
        return AppComponent.koin.scopeRegistry.rootScope.get<PaymentMethodsViewModel>(PaymentMethodsViewModel::class) as T
    }
}
