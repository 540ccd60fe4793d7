/*
 * Shows the user's name, phone and email, and saves name and email changes through
 * ProfileViewViewModel. Its loading, dataModel and onSaved LiveData drive the screen. Loaded data
 * fills the fields and turns on observeChangesForButtonVisibility, so later edits reveal the save
 * button. A save result hides the button again and shows a confirmation alert. One shared text
 * watcher on both editable fields enables the button only while both values validate. A keyboard
 * listener lifts the button above the soft keyboard; it is added in onActivityCreated and removed
 * in onDestroy.
 */
package com.quasavio.ee.presentation.profile

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quasavio.ee.App
import com.quasavio.ee.business.profile.ProfileDataModel
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.common.alert.TGAlert
import com.quasavio.ee.presentation.common.alert.TGAlertManager
import com.quasavio.ee.presentation.common.keyboard.KeyboardListener
import com.quasavio.ee.ui.common.NameTextWatcher
import com.quasavio.ee.ui.common.TextWatcherAdapter
import com.quasavio.ee.ui.profile.ProfileView
import com.quasavio.ee.util.UIUtils
import com.quasavio.ee.util.log.L

class ProfileFragment : BaseFragment() {

    companion object {
        private const val TAG = "ProfileFragment"

        fun create(): ProfileFragment {
            return ProfileFragment()
        }
    }

    private lateinit var profileView: ProfileView
    private lateinit var viewModel: ProfileViewViewModel
    /**
     * It is set true only after renderData has filled the fields. While it is false, the setText
     * calls made during rendering update the button's enabled state without making the button
     * visible.
     */
    private var observeChangesForButtonVisibility = false

    private val nameAndEmailTextWatcher = object: TextWatcherAdapter() {
        override fun afterTextChanged(editable: Editable?) {
            super.afterTextChanged(editable)
            val name = profileView.etName.text?.toString()
            val email = profileView.etEmail.text?.toString()
            // Both fields are re-read on every change to either field. For example, a valid name
            // with an invalid email leaves the button disabled at half opacity. Null text is
            // passed to the validators unchanged.
            if (viewModel.validateName(name) && viewModel.validateEmail(email)) {
                profileView.btnSave.isEnabled = true
                profileView.btnSave.alpha = 1.0f
            } else {
                profileView.btnSave.isEnabled = false
                profileView.btnSave.alpha = 0.5f
            }
            // Show btnSave only once the user edits data that has already been rendered.
            if (observeChangesForButtonVisibility) {
                profileView.btnSave.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        profileView = ProfileView((inflater.context))
        profileView.createCompositions()

        // 'Save button' stays hidden until the user changes something.
        profileView.btnSave.visibility = View.GONE

        // 'Save button' stays disabled until the entered name and email are valid.
        profileView.btnSave.isEnabled = false
        profileView.btnSave.alpha = 0.5f
        return profileView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        L.d(TAG, "onActivityCreated")

        // The existing view model is kept if this runs again on the same fragment instance. The
        // factory is built from the profile service, and the provider scopes the view model to
        // this fragment.
        if (!this::viewModel.isInitialized) {
            val viewModelFactory = ProfileViewViewModel.FACTORY.invoke(serviceProvider.profile())
            viewModel = ViewModelProvider(this, viewModelFactory).get(ProfileViewViewModel::class.java)
        }

        // Observers are bound to viewLifecycleOwner, so they are dropped with the view and added
        // again, together with the new view, the next time this method runs.
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                handleLoading(it)
            }
        })

        viewModel.dataModel.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                renderData(it)
                observeChangesForButtonVisibility = true
            }
        })

        // A non-null save result resets the flag first, so the button stays hidden until the user
        // types again.
        viewModel.onSaved.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Hide the save button until the next edit.
                observeChangesForButtonVisibility = false
                profileView.btnSave.visibility = View.GONE

                val message = App.instance.getString(com.quasavio.ee.core_ui.R.string.profile_changes_saved_message)
                TGAlertManager.show(TGAlert.StringMessage(message))
            }
        })

        // Removing the shared watcher first keeps it from being attached twice to the same field
        // if this code runs again on the same view. NameTextWatcher is added before it, so
        // NameTextWatcher is notified first for each change.
        profileView.etName.removeTextChangedListener(nameAndEmailTextWatcher)
        profileView.etName.addTextChangedListener(NameTextWatcher())
        profileView.etName.addTextChangedListener(nameAndEmailTextWatcher)

        profileView.etEmail.removeTextChangedListener(nameAndEmailTextWatcher)
        profileView.etEmail.addTextChangedListener(nameAndEmailTextWatcher)

        // The keyboard is hidden from whichever editable field has focus before the screen handles
        // back.
        profileView.appBar.onNavigationIconClick = {
            val focusedEditText = getFocusedView()
            if (focusedEditText != null) {
                hideKeyboard(focusedEditText)
            }
            activity?.onBackPressed()
        }

        profileView.communicationPreferences.setOnClickListener {
            navController?.navigateToCommunicationPreferences()
        }

        profileView.accountSettings.setOnClickListener {
            // Account settings is told only whether an active trip exists, not which trip it is.
            val activeTrip = App.repositoryProvider.trip.activeTrip()
            navController?.navigateToAccountSettings(activeTrip != null)
        }

        profileView.btnSave.setOnClickListener {
            onSaveButtonClicked()
        }

        mainActivity?.keyboardManager?.addListener(keyboardListener)
    }

    private val keyboardListener = object : KeyboardListener {
        override fun onShowKeyboard(keyboardHeight: Int) {
            // This moves the button up by the keyboard height minus 10dp. For example, if
            // keyboardHeight is 800 and UIUtils.dp(10f) yields 30, translationY becomes -770.
            profileView.btnSave.translationY = (-keyboardHeight + UIUtils.dp(10f)).toFloat()
        }

        override fun onHideKeyboard() {
            profileView.btnSave.translationY = 0f
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This disposes the compositions created in onCreateView, once per view lifecycle.
        profileView.disposeCompositions()
    }

    override fun onDestroy() {
        super.onDestroy()
        L.d(TAG, "onDestroy")

        mainActivity?.keyboardManager?.removeListener(keyboardListener)
    }

    private fun handleLoading(loading: Boolean) {
        L.d(TAG, "handleLoading[loading:$loading]")

        // While a load or save is running, both editable fields and the button are disabled so the
        // user cannot edit or save during it.
        profileView.etName.isEnabled = !loading
        profileView.etEmail.isEnabled = !loading
        profileView.btnSave.isEnabled = !loading
    }

    private fun renderData(dataModel: ProfileDataModel) {
        L.d(TAG, "renderData")

        // These setText calls fire the text watchers on name and email, so the save button's
        // enabled state follows the loaded values. The phone field has no watcher and is not saved
        // by this screen.
        profileView.etName.setText(dataModel.name)
        profileView.etPhoneNumber.setText(dataModel.telephone)
        profileView.etEmail.setText(dataModel.email)
    }

    /**
     * Only the name and email fields are checked. If the phone field has focus, or no field does,
     * the result is null.
     */
    private fun getFocusedView(): View? {
        return when {
            profileView.etName.isFocused -> {
                profileView.etName
            }
            profileView.etEmail.isFocused -> {
                profileView.etEmail
            }
            else -> {
                null
            }
        }
    }

    private fun onSaveButtonClicked() {
        L.d(TAG, "onSaveButtonClicked")

        val focusedView = getFocusedView()
        hideKeyboard(focusedView)

        val name = profileView.etName.text?.toString()
        val email = profileView.etEmail.text?.toString()
        // The name and email are sent exactly as typed; this method does not validate them again.
        if (name != null && email != null) {
            viewModel.changeNameAndEmail(name, email)
        }
    }
}
