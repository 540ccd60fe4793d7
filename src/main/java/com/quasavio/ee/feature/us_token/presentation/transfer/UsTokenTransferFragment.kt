/*
 * Shows the US token transfer Compose screen inside a fragment. onCreate gets the view model
 * through a custom factory that reads the current username from Koin and passes it as a parameter.
 * onCreateView then builds a ComposeView that draws the screen with that view model, so viewModel
 * must be assigned before onCreateView runs. The screen's close callback calls hideKeyboard on the
 * activity and then triggers the activity's back press.
 */
package com.quasavio.ee.feature.us_token.presentation.transfer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.AppComponent
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferViewModel
import com.quasavio.ee.us_token.ui.transfer.UsTokenTransferScreen
import org.koin.core.parameter.parametersOf

class UsTokenTransferFragment : BaseFragment() {

    private var composeView: ComposeView? = null

    companion object {
        fun create(): UsTokenTransferFragment {
            return UsTokenTransferFragment()
        }
    }

    lateinit var viewModel: UsTokenTransferViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A ViewModelProvider tied to this fragment returns the stored instance if one already
        // exists for the fragment's ViewModelStore, so the factory below only runs when no
        // instance exists yet.
        viewModel =
            ViewModelProvider(this, object : ViewModelProvider.NewInstanceFactory() {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {

                    // A null username becomes an empty string, so the view model always gets a
                    // non-null parameter.
                    val username = AppComponent.koin.get<GetUsername>().invoke() ?: ""

                    val viewModel = AppComponent.koin.get<UsTokenTransferViewModel> {
                        parametersOf(username)
                    }

                    // The cast holds because this provider is only asked for
                    // UsTokenTransferViewModel.
                    return viewModel as T
                }
            })[UsTokenTransferViewModel::class.java]

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        composeView = ComposeView(requireContext())
        composeView?.apply {
            // The composition is disposed when the view tree's lifecycle (the fragment's view
            // lifecycle) is destroyed, not when the fragment itself is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.WHITE)
        }
        composeView?.setContent {
            ForusTheme {
                UsTokenTransferScreen(viewModel) {
                    activity?.apply { hideKeyboard() }
                    activity?.onBackPressed()
                }
            }
        }
        // composeView was assigned a few lines above, so the non-null assertion holds here.
        return composeView!!
    }
}
