/*
 * Shows the details of one credit card in a Compose screen hosted by a fragment. The card id
 * travels through the fragment arguments into a view model built by Koin. The view model's state
 * flow drives the screen, and its event flow can trigger back navigation. onCreate must run before
 * onViewCreated, since the composition reads both the view model and the ComposeView built
 * earlier.
 */
package com.quasavio.ee.presentation.payments.creditcarddetails

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.payment.presentation.creditcarddetails.CreditCardDetailsScreen
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.payment.presentation.creditcarddetails.CreditCardDetailsUiEvent
import com.quasavio.ee.shared.payment.presentation.creditcarddetails.CreditCardDetailsViewModel
import org.koin.core.parameter.parametersOf

class CreditCardDetailsFragment : BaseFragment() {

    companion object {
        private const val CARD_ID_KEY = "card_id"

        /**
         * Keeping the id in arguments lets it survive fragment recreation; onCreate reads it back,
         * and getLong yields 0 if the key is absent.
         */
        fun create(cardId: Long): CreditCardDetailsFragment = CreditCardDetailsFragment().apply {
            arguments = bundleOf(CARD_ID_KEY to cardId)
        }
    }

    private lateinit var composeView : ComposeView

    lateinit var viewModel : CreditCardDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val cardId = requireArguments().getLong(CARD_ID_KEY)
        
        // With this factory, ViewModelProvider calls Koin only when no view model exists yet for
        // this fragment, so a configuration change reuses the same instance and card id.
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Use Koin to create the view model with the card id parameter
                return AppComponent.koin.get<CreditCardDetailsViewModel> { parametersOf(cardId) } as T
            }
        }
        
        viewModel = ViewModelProvider(this, factory)[CreditCardDetailsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        composeView = ComposeView(inflater.context).apply {
            setBackgroundColor(Color.WHITE)
        }
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        composeView.setContent {
            ForusTheme {
                // Each new state emitted by the view model recomposes the screen.
                val state by viewModel.stateFlow.collectAsState()

                CreditCardDetailsScreen(state) {
                    activity?.onBackPressed()
                }

                // Keyed on Unit, the collector starts once per composition and is cancelled when
                // the composition is disposed.
                LaunchedEffect(key1 = Unit){
                    viewModel.eventFlow.collect{
                        when(it) {
                            is CreditCardDetailsUiEvent.OnNavigateBack -> activity?.onBackPressed()
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Disposing the composition before the view is torn down also stops the event collector.
     */
    override fun onDestroyView() {
        (view as? ComposeView)?.disposeComposition()
        super.onDestroyView()
    }
}
