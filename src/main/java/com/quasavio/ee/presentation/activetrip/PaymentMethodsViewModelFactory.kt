/*
 * Lets ViewModelProvider obtain the payment methods view model by fetching it from the Koin root
 * scope instead of constructing it.
 */
package com.quasavio.ee.presentation.activetrip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quasavio.ee.AppComponent
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel

class PaymentMethodsViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the result is cast unchecked to T, so every request receives
        // the PaymentMethodsViewModel instance.
        return AppComponent.koin.scopeRegistry.rootScope.get<PaymentMethodsViewModel>() as T
    }
}
