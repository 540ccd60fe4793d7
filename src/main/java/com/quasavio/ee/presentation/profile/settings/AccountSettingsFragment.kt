/*
 * Hosts the account settings screen: it builds an AccountSettingsView, wires its back, logout and
 * delete controls to AccountSettingsViewViewModel, and dims and disables account deletion while a
 * trip is active. The view must exist before onActivityCreated reads it, so onCreateView creates
 * it and starts its compositions, and onDestroyView disposes them.
 */
package com.quasavio.ee.presentation.profile.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.util.log.L

class AccountSettingsFragment : BaseFragment() {
    companion object {
        const val TAG = "AccountSettingsFragment"

        const val HAS_ACTIVE_TRIP_KEY = "has_active_trip"

        /**
         * Stores the flag in the arguments bundle, which the framework keeps across fragment
         * re-creation; a fragment built without arguments makes requireArguments throw in
         * onActivityCreated.
         */
        fun create(hasActiveTrip: Boolean): AccountSettingsFragment {
            return AccountSettingsFragment().apply {
                arguments = bundleOf(
                    HAS_ACTIVE_TRIP_KEY to hasActiveTrip
                )
            }
        }
    }

    private lateinit var viewModel: AccountSettingsViewViewModel

    private lateinit var settingsView: AccountSettingsView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        settingsView = AccountSettingsView(activity as Context)
        settingsView.createCompositions()

        return settingsView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with createCompositions in onCreateView, so each view instance disposes what it
        // created.
        settingsView.disposeCompositions()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        L.d(TAG, "onActivityCreated")

        viewModel = ViewModelProvider(
            this,
            AccountSettingsViewViewModel.FACTORY
        ).get(AccountSettingsViewViewModel::class.java)

        settingsView.appBar.onNavigationIconClick = {
            activity?.onBackPressed()
        }

        settingsView.logout.setOnClickListener {
            viewModel.logout()
        }

        settingsView.deleteAccount.setOnClickListener {
            viewModel.deleteAccount()
        }

        val hasActiveTrip: Boolean = requireArguments().getBoolean(HAS_ACTIVE_TRIP_KEY)
        // Example: an active trip gives alpha 0.5 and a disabled button, while no active trip
        // gives alpha 1. The value 1 also lifts the description above the 0.5 alpha that the view
        // set on it.
        val deletionAlpha: Float = if (hasActiveTrip) 0.5f else 1f

        settingsView.deleteAccount.isEnabled = !hasActiveTrip
        settingsView.deleteAccount.alpha = deletionAlpha
        settingsView.deleteIcon.alpha = deletionAlpha
        settingsView.deleteAccountDescription.alpha = deletionAlpha
    }
}
