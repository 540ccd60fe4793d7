/*
 * Hosts a Compose add-credit-card screen inside a fragment. onCreate gets the view model,
 * onCreateView builds and keeps a white ComposeView, and onViewCreated fills it with the screen.
 * The screen receives the view model's state, event flow and four field states. Both lateinit
 * fields must be set before onViewCreated reads them.
 */
package com.quasavio.ee.presentation.payments.addcreditcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.payment.presentation.addcreditcard.AddCreditCardScreen
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.payment.presentation.addcreditcard.AddCreditCardViewModel

class AddCreditCardFragment : BaseFragment() {

    private lateinit var composeView: ComposeView

    internal lateinit var viewModel: AddCreditCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory ignores modelClass and always resolves AddCreditCardViewModel from the Koin
        // root scope, so it only works for that class.
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.NewInstanceFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AppComponent.koin.scopeRegistry.rootScope.get(
                    clazz = AddCreditCardViewModel::class,
                    qualifier = null,
                    parameters = null
                ) as T
            }
        }

        // ViewModelProvider calls the factory only when this fragment's store has no instance yet,
        // so one view model is reused across view recreations.
        viewModel = ViewModelProvider(this, factory)[AddCreditCardViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ComposeView =
        ComposeView(inflater.context).apply {
            setBackgroundColor(Color.White.toArgb())
            composeView = this
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        composeView.setContent {
            ForusTheme {
                // Recomposes the screen whenever stateFlow emits a new value.
                val state by viewModel.stateFlow.collectAsState()
                // The trailing lambda forwards back navigation to the activity and does nothing
                // once the fragment is detached.
                AddCreditCardScreen(
                    state,
                    viewModel.eventFlow,
                    viewModel.numberState,
                    viewModel.holderState,
                    viewModel.expiryState,
                    viewModel.cvcState,
                ) { activity?.onBackPressed() }
            }
        }
    }

    override fun onDestroyView() {
        // A new ComposeView is made each time the view is recreated, so the old one's composition
        // is released here.
        composeView.disposeComposition()
        super.onDestroyView()
    }

    companion object {

        fun create() = AddCreditCardFragment()
    }
}
