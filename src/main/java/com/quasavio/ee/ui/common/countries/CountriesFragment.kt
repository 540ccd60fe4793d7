/*
 * Shows a country picker as a Compose screen inside a fragment. The view model comes from the Koin
 * root scope, the screen renders its state flow, and an effect listens to its event flow. On a
 * country-selected event, the callback given to create receives the country and the fragment pops
 * itself off the back stack.
 */
package com.quasavio.ee.ui.common.countries

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.quasavio.ee.AppComponent
import com.quasavio.ee.account.ui.countries.CountriesScreen
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.account.presentation.countries.CountriesUiEvent
import com.quasavio.ee.shared.account.presentation.countries.CountriesViewModel
import com.quasavio.ee.shared.core.domain.model.Country

class CountriesFragment : BaseFragment() {

    /**
     * Stays null unless set through create; when null, a selection only closes the screen.
     */
    private var onCountrySelected: ((Country) -> Unit)? = null

    private lateinit var viewModel: CountriesViewModel

    /**
     * Defaults to true until create overwrites it, and it is passed to CountriesScreen on each
     * composition.
     */
    private var showPhoneCodes: Boolean = true
    private lateinit var composeView: ComposeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootScope = AppComponent.koin.scopeRegistry.rootScope
        viewModel = rootScope.get<CountriesViewModel>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        composeView = ComposeView(inflater.context)
        composeView.setBackgroundColor(Color.WHITE)
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Content is set here rather than in onCreateView, so composeView is already assigned when
        // this runs.
        composeView.setContent {
            ForusTheme {
                val uiState = viewModel.stateFlow.collectAsState().value
                CountriesScreen(
                    uiState,
                    viewModel.filterState,
                    showPhoneCodes,
                    { navController?.popBackStack() }
                )
                // Keyed on Unit, the collector starts once and is not restarted by recomposition;
                // disposing the composition in onDestroyView cancels it.
                LaunchedEffect(Unit) {
                    viewModel.eventFlow.collect { event ->
                        if (event is CountriesUiEvent.OnCountrySelected) {
                            // The callback runs before popBackStack, while this fragment is still
                            // on the stack.
                            onCountrySelected?.invoke(event.country)
                            navController?.popBackStack()
                        }
                    }
                }
            }
        }
    }


    override fun onDestroyView() {
        (view as? ComposeView)?.disposeComposition()
        super.onDestroyView()
    }

    companion object {
        fun create(
            showPhoneCodes: Boolean,
            onCountrySelected: ((Country) -> Unit)
        ): CountriesFragment {
            val fragment = CountriesFragment()
            // Both values go into plain fields of the new instance.
            fragment.onCountrySelected = onCountrySelected
            fragment.showPhoneCodes = showPhoneCodes
            return fragment
        }
    }

}
