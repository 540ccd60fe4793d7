/*
 * Shows the launch screen as an empty full-size frame, asks the activity to show its logo, and
 * turns one-shot events from a shared view model into navigation or an app update. The view model
 * is fetched in onCreate, so it already exists when onViewCreated starts collecting its events.
 * Events are only handled while the view lifecycle is at least STARTED, and each one first paints
 * the window white before it acts. An app-initializer event leads to the data loader only if both
 * location and notification permissions are granted; otherwise it leads to the permission screen.
 */
package com.quasavio.ee.presentation.splash

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.isLocationPermissionGranted
import com.quasavio.ee.isPostNotificationsPermissionGranted
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.shared.account.presentation.splash.SplashUiEvent
import com.quasavio.ee.shared.account.presentation.splash.SplashViewModel
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SplashFragment : BaseFragment() {

    companion object {
        private const val TAG = "SplashFragment"
        fun create() = SplashFragment()
    }

    private lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        L.d(TAG, "onCreate")
        // The factory does not construct the view model itself; it hands back the instance held by
        // the Koin root scope. ViewModelProvider then caches it in this fragment's store, so later
        // lookups from this owner return the same object.
        viewModel = ViewModelProvider(this, object: ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AppComponent.koin.scopeRegistry.rootScope.get<SplashViewModel>(SplashViewModel::class, null, null) as T
            }
        }).get(SplashViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val containerView = FrameLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return containerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        L.d(TAG, "onViewCreated")

        mainActivity?.showLogo()
        // The collector is tied to the view lifecycle, not the fragment's. flowWithLifecycle
        // cancels the upstream collection when the view drops below STARTED and restarts it when
        // the view is STARTED again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .onEach { event -> handleUiEvent(event) }
                .collect()
        }
    }

    private fun handleUiEvent(event: SplashUiEvent) {
        L.d(TAG, "handleUiEvent[event:$event]")
        // The window background and the decor view background are both set to white on every
        // event, before the branch below runs.
        activity?.window?.setBackgroundDrawable(
            ColorDrawable(Color.WHITE)
        )
        activity?.window?.decorView?.setBackgroundCompat(ColorDrawable(Color.WHITE))
        when(event) {
            is SplashUiEvent.OnNavigateToAppInitializer -> finishLaunchingApp()
            is SplashUiEvent.OnNavigateToSignUp -> {
                navController?.navigateToSignUp()
            }
            is SplashUiEvent.OnAppVersionTooOld -> {
                mainActivity?.startImmediateUpdate()
            }
            is SplashUiEvent.OnNavigateToProfileData -> {
                navController?.navigateToSignUp()
                navController?.navigateToWelcome()
            }
        }
    }

    private fun finishLaunchingApp() {
        L.d(TAG, "finishLaunchingApp")
        // Both checks must pass. If either permission is missing, the permission request screen is
        // shown instead. requireActivity throws if the fragment is no longer attached.
        val allPermissionsGranted = requireActivity().isLocationPermissionGranted() &&
                requireActivity().isPostNotificationsPermissionGranted()

        if (allPermissionsGranted) {
            navController?.navigateToAppDataLoader()
        } else {
            navController?.navigateToRequestPermissions()
        }
    }
}
