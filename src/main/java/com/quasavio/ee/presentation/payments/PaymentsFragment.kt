/*
 * Shows the payment methods screen inside a fragment by hosting Compose content in a ComposeView.
 * onCreate obtains the PaymentMethodsViewModel, onCreateView builds and keeps the ComposeView, and
 * onViewCreated fills it, so these callbacks must run in that lifecycle order. The view model's
 * stateFlow drives what PaymentMethodsScreen renders, while its eventFlow carries one-off
 * navigation to card details. Up and add-card actions go straight to the activity and
 * navController.
 */
package com.quasavio.ee.presentation.payments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.payment.presentation.PaymentMethodsScreen
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiEvent
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsViewModel

class PaymentsFragment : BaseFragment() {
    private lateinit var composeView: ComposeView

    private lateinit var paymentMethodsViewModel: PaymentMethodsViewModel

    companion object {
        fun create(): PaymentsFragment {
            return PaymentsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model instance is resolved from the Koin root scope
        paymentMethodsViewModel = ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory runs only when this fragment's ViewModelStore holds no instance yet,
                // so later lookups reuse the stored one. It ignores modelClass, so the unchecked
                // cast holds only because PaymentMethodsViewModel is requested.
                return AppComponent.koin.scopeRegistry.rootScope.get<PaymentMethodsViewModel>() as T
            }
        }).get(PaymentMethodsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView {
        return ComposeView(inflater.context).apply {
            setBackgroundColor(Color.WHITE)
            // Kept so onViewCreated can set content on the view returned here.
            composeView = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        composeView.setContent {
            ForusTheme {
                // Each new stateFlow value recomposes the screen with the latest state.
                val uiState = paymentMethodsViewModel.stateFlow.collectAsState().value

                PaymentMethodsScreen(
                    state = uiState,
                    onNavigateUp = { activity?.onBackPressed() },
                    onNavigateToAddCreditCard = { navController?.navigateToAddCreditCard() },
                )
                // The Unit key starts the collector once per composition, and it is cancelled when
                // the composition leaves.
                LaunchedEffect(Unit) {
                    paymentMethodsViewModel.eventFlow.collect { event ->
                        when (event) {
                            is PaymentMethodsUiEvent.OnNavigateToCreditCardDetails -> {
                                navController?.navigateToCreditCardDetails(event.cardId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Disposing before super ends the composition and its event collector along with the view.
     */
    override fun onDestroyView() {
        (view as? ComposeView)?.disposeComposition()
        super.onDestroyView()
    }
}
