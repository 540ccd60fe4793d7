/*
 * Hosts the Compose welcome screen in a fragment and moves on to the next launch step when the
 * view model asks for it. onCreate obtains WelcomeViewModel from Koin, onCreateView builds a
 * full-size FrameLayout, and onViewCreated attaches a themed Compose view that renders the state
 * and listens for events. On OnNavigateNext it shows the logo and routes onward, and onDestroyView
 * empties the container.
 */
package com.quasavio.ee.presentation.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quasavio.ee.AppComponent
import com.quasavio.ee.account.ui.welcome.WelcomeScreen
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.isPostNotificationsPermissionGranted
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeUiEvent
import com.quasavio.ee.shared.account.presentation.welcome.WelcomeViewModel
import com.quasavio.ee.util.log.L

class WelcomeFragment : BaseFragment() {
    companion object {
        private const val TAG = "WelcomeFragment"
        fun create(): WelcomeFragment {
            return WelcomeFragment()
        }
    }
    lateinit var viewModel: WelcomeViewModel
    private lateinit var containerView: FrameLayout

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.NewInstanceFactory() {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory ignores modelClass and resolves WelcomeViewModel from Koin's
                    // root scope, and ViewModelProvider keeps the returned instance in this
                    // fragment's ViewModelStore across configuration changes.
                    return AppComponent.koin.scopeRegistry.rootScope.get<WelcomeViewModel>() as T
                }
            }
        )[WelcomeViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val res = FrameLayout(inflater.context)
        res.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Kept in a field because onViewCreated and onDestroyView both use this container, and as
        // it is lateinit they must run after onCreateView.
        containerView = res
        return res
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerView.addComposeView {
            ForusTheme {
                val screenState = viewModel.stateFlow.collectAsState()
                WelcomeScreen(
                    state = screenState.value,
                    nameState = viewModel.nameState,
                    emailState = viewModel.emailState,
                    onNavigateUp = {}
                )
                // Keyed on Unit, so events are collected once while the composition is active,
                // with no restart on recomposition.
                LaunchedEffect(key1 = Unit) {
                    viewModel.eventFlow.collect { event ->
                        when (event) {
                            is WelcomeUiEvent.OnNavigateNext -> {
                                finishLaunchingApp()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        containerView.removeComposeViews()
        containerView.removeAllViews()
        super.onDestroyView()
    }

    private fun finishLaunchingApp() {
        L.d(TAG, "finishLaunchingApp")
        mainActivity?.showLogo()
        // The permission screen is skipped only when both location and notification permissions
        // are granted, and if either is missing, navigation goes to the request screen.
        if (requireActivity().isLocationPermissionGranted() && requireActivity().isPostNotificationsPermissionGranted()) {
            navController?.navigateToAppDataLoader()
        } else {
            navController?.navigateToRequestPermissions()
        }
    }
}
