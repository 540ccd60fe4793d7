/*
 * Shows the promo screen as Compose UI inside a fragment. onCreate obtains the view model from the
 * root Koin scope, and onCreateView builds a full-size white ComposeView. That view collects the
 * view model's state flow and passes it, with the promo-code field state, to PromoScreen. The
 * screen's close callback hides the keyboard and navigates back.
 */
package com.quasavio.ee.feature.promo.presentation

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.promo.presentation.PromoViewModel

class PromoFragment : BaseFragment() {

    private lateinit var viewModel: PromoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and returns the Koin-provided PromoViewModel with
                // an unchecked cast, so it serves only the PromoViewModel request below.
                return AppComponent.koin.scopeRegistry.rootScope.get<PromoViewModel>() as T
            }
        }

        // ViewModelProvider calls the factory only when this fragment's store holds no
        // PromoViewModel yet, so the instance is reused across configuration changes.
        viewModel = ViewModelProvider(this, factory).get(PromoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val themeContext = requireContext()

        val composeView = ComposeView(themeContext)
        // Ties disposal of the composition to the fragment's view lifecycle rather than to the
        // fragment itself.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        composeView.setBackgroundColor(Color.WHITE)
        composeView.setContent {
            ForusTheme {
                val uiState = viewModel.stateFlow.collectAsState()
                PromoScreen(
                    uiState = uiState.value,
                    promoCodeTextFieldState = viewModel.promoCodeTextFieldState
                ) {
                    // The keyboard is hidden before the back press.
                    activity?.let { it.hideKeyboard() }
                    activity?.onBackPressed()
                }
            }
        }

        return composeView
    }

    companion object {

        fun create(): PromoFragment {
            return PromoFragment()
        }
    }

}
