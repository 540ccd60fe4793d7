/*
 * Runs a three-screen car sharing flow (home, sign-up, sync) inside a Fragment by hosting a
 * Compose NavHost in a ComposeView. OS back presses and countries picked on the countries screen
 * reach this fragment as callbacks. They are pushed into channels, and the screens read those
 * channels as flows. Moves between the three screens use the inner NavHostController, which starts
 * at home. Leaving the flow, opening support, the token screen or the country list goes through
 * the activity's or the fragment's navController instead.
 */
package com.quasavio.ee.presentation.car_sharing

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.quasavio.ee.car_sharing.ui.home.CarSharingHomeScreenRoute
import com.quasavio.ee.car_sharing.ui.signup.CarSharingSignUpScreenRoute
import com.quasavio.ee.car_sharing.ui.sync.CarSharingSyncScreenRoute
import com.quasavio.ee.core_ui.fragments.OsBackPressHandler
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.NavigationController
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeViewModel
import com.quasavio.ee.shared.core.domain.model.Country
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Implementing OsBackPressHandler routes system back presses to onBackPressed below instead of the
 * default back handling.
 */
class CarSharingFragment:
    BaseFragment(),
    OsBackPressHandler{

    /**
     * Default capacity is rendezvous, so send waits for a collector, and receiveAsFlow hands each
     * event to only one collector, even when several screens' flows are being collected.
     */
    private val onOsBackPressEventChannel = Channel<Unit>()
    /**
     * Carries the country chosen on the countries screen back into the sign-up screen.
     */
    private val onCountrySelectedEventChannel = Channel<Country>()

    /**
     * Read from BaseFragment on every access and nullable, so callers reach it only through safe
     * calls.
     */
    private val fragmentNavController: NavigationController?
        get() = navController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = ComposeView(requireContext()).apply {
        // Ties the composition to the fragment's view tree lifecycle, so it is disposed with the
        // view rather than with the fragment instance.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.WHITE)
        setContent { ViewContent() }
    }

    /**
     * The press is always consumed here, and the current screen decides what back means through
     * its onNavigateBack callback.
     */
    override fun onBackPressed(): Boolean {
        // A coroutine is needed because send suspends until a screen collects the event.
        lifecycleScope.launch {
            onOsBackPressEventChannel.send(Unit)
        }
        return true
    }

    @Composable
    private fun ViewContent() {
        ForusTheme {
            val navHostController = rememberNavController()
            CarSharingNavHost(navHostController = navHostController)
        }
    }

    @Composable
    private fun CarSharingNavHost(navHostController: NavHostController) {
        NavHost(
            navController = navHostController,
            startDestination = HOME_SCREEN_ROUTE
        ) {
            composable(HOME_SCREEN_ROUTE) {
                val context = LocalContext.current
                // The pixel width becomes the view model's parameter, and remember(screenWidth)
                // keeps the same parameter lambda until the width changes.
                val screenWidth = context.resources.displayMetrics.widthPixels
                // The view model parameters are kept per screen width
                val viewModel = koinViewModel<CarSharingHomeViewModel>(
                    parameters = remember(screenWidth) {
                        { parametersOf(screenWidth) }
                    }
                )
                // On home, onNavigateBack pops the activity's navController and so leaves the
                // whole fragment, while sign-up and sync only pop the inner stack.
                CarSharingHomeScreenRoute(
                    viewModel = viewModel,
                    onOsBackPressFlow = onOsBackPressEventChannel.receiveAsFlow(),
                    onNavigateToUsToken = {
                        mainActivity
                            ?.navController
                            ?.navigateToUsToken()
                    },
                    onNavigateToSignUp = {
                        navHostController.navigate(SIGN_UP_SCREEN_ROUTE)
                    },
                    onNavigateToSync = {
                        navHostController.navigate(SYNC_SCREEN_ROUTE)
                    },
                    onNavigateBack = {
                        mainActivity?.navController?.popBackStack()
                    }
                )
            }
            // Sign-up gets both the back press flow and the country flow, so it reacts to a choice
            // made outside this NavHost.
            composable(SIGN_UP_SCREEN_ROUTE) {
                CarSharingSignUpScreenRoute(
                    onOsBackPressFlow = onOsBackPressEventChannel.receiveAsFlow(),
                    onCountrySelectedFlow = onCountrySelectedEventChannel.receiveAsFlow(),
                    onNavigateToCountries = {
                        fragmentNavController?.navigateToCountries(
                            showPhoneCodes = false
                        ) { country ->
                            lifecycleScope.launch {
                                // The send waits until sign-up collects the flow again, for
                                // example after it comes back into composition when the countries
                                // screen closes.
                                onCountrySelectedEventChannel.send(country)
                            }
                        }
                    },
                    onNavigateToSync = {
                        navHostController.navigate(SYNC_SCREEN_ROUTE)
                    },
                    onNavigateToIntercom = {
                        mainActivity?.navController?.openCustomerSupport()
                    },
                    onNavigateBack = {
                        navHostController.popBackStack()
                    }
                )
            }
            // onNavigateToHome pops down to home and keeps it (inclusive = false): home → sign-up
            // → sync ends as just home.
            composable(SYNC_SCREEN_ROUTE) {
                CarSharingSyncScreenRoute(
                    onOsBackPressFlow = onOsBackPressEventChannel.receiveAsFlow(),
                    onNavigateToIntercom = {
                        mainActivity?.navController?.openCustomerSupport()
                    },
                    onNavigateToHome = {
                        navHostController.popBackStack(
                            route = HOME_SCREEN_ROUTE,
                            inclusive = false
                        )
                    },
                    onNavigateBack = {
                        navHostController.popBackStack()
                    }
                )
            }
        }
    }

    /**
     * These route strings must match exactly between the composable registrations and every
     * navigate or popBackStack call.
     */
    companion object {
        const val HOME_SCREEN_ROUTE = "home"
        const val SIGN_UP_SCREEN_ROUTE = "sign_up"
        const val SYNC_SCREEN_ROUTE = "sync"

        /**
         * Builds a fragment with no arguments, so all of its state comes from the view model and
         * the channels.
         */
        fun create(): CarSharingFragment {
            return CarSharingFragment()
        }
    }
}
