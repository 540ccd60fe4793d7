/*
 * Holds the profile screen's state: the profile data is fetched through ProfileService once on
 * creation and fetched again after each save that the service reports as successful. Name and
 * email checks are handed to Validation and IsValidEmailUseCase. A save runs in a coroutine scope
 * taken from Koin rather than viewModelScope, and it drives the loading and onSaved events around
 * the service call.
 */
package com.quasavio.ee.presentation.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.business.profile.ProfileDataModel
import com.quasavio.ee.business.profile.ProfileService
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.Validation
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.singleArgViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProfileViewViewModel(
    private val profileService: ProfileService,
) : BaseViewModel() {

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    private val _dataModel = SingleLiveEvent<ProfileDataModel>()
    val dataModel: LiveData<ProfileDataModel>
        get() = _dataModel

    private val _onSaved = SingleLiveEvent<Any>()
    val onSaved: LiveData<Any> get() = _onSaved


    init {
        L.d(TAG, "init")

        initDataModel()
    }


    fun validateName(name: String?): Boolean {
        return Validation.validateName(name)
    }


    fun validateEmail(email: String?): Boolean {
        // A null email is turned into an empty string before it is validated.
        return IsValidEmailUseCase(email ?: "")
    }


    fun changeNameAndEmail(name: String, email: String) {
        L.d(TAG, "changeNameAndEmail")

        // Runs in the application-wide scope so the save outlives this view model
        AppComponent.koin.get<CoroutineScope>(CoreModule.appScopeQualifier).launch {
            // Loading is raised before the service call and cleared after it, whatever the
            // response is.
            _loading.value = true

            val response = profileService.changeProfileData(name, email)
            // On a false response, onSaved is not emitted and the profile data is not reloaded.
            if (response) {
                _onSaved.value = Any()

                // Reloads the data so that observers see the saved name and email.
                initDataModel()
            }

            _loading.value = false
        }
    }


    private fun initDataModel() {
        L.d(TAG, "initDataModel")

        viewModelScope.launch {
            _dataModel.value = profileService.getProfileData()
        }
    }


    companion object {
        private const val TAG = "ProfileViewViewModel"

        /**
         * Lets the view model be created with its ProfileService argument.
         */
        val FACTORY = singleArgViewModelFactory(::ProfileViewViewModel)
    }
}
