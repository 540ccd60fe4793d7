/*
 * Backs a welcome screen that loads profile data when created and saves name and email changes.
 * Both coroutines set loading to true before the ProfileService call and back to false after it,
 * so observers can show progress. Results go out as one-shot SingleLiveEvent values, so each one
 * is delivered once and not replayed. The validation methods only pass their input on to shared
 * helpers.
 */
package com.quasavio.ee.presentation.welcome

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.business.profile.ProfileDataModel
import com.quasavio.ee.business.profile.ProfileService
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.Validation
import com.quasavio.ee.util.singleArgViewModelFactory
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.launch

class WelcomeViewViewModel(
    private val profileService: ProfileService,
) : BaseViewModel() {

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _dataModel: SingleLiveEvent<ProfileDataModel> = SingleLiveEvent()
    val dataModel: LiveData<ProfileDataModel> = _dataModel

    private val _dataSaved = SingleLiveEvent<Any>()
    val dataSaved: LiveData<Any> = _dataSaved

    init {
        L.d(TAG, "init")
        // Loading starts at construction, so the profile request runs once for each ViewModel
        // instance.
        initDataModel()
    }

    private fun initDataModel() {
        L.d(TAG, "initDataModel")
        viewModelScope.launch {
            _loading.value = true
            _dataModel.value = profileService.getProfileData()
            _loading.value = false
        }
    }

    fun validateName(name: String?) = Validation.validateName(name)

    /**
     * A null email becomes an empty string before it is passed to the use case.
     */
    fun validateEmail(email: String?) = IsValidEmailUseCase(email.orEmpty())

    fun changeNameAndEmail(name: String, email: String) {
        L.d(TAG, "changeNameAndEmail")
        viewModelScope.launch {
            _loading.value = true
            val result = profileService.changeProfileData(name, email)
            _loading.value = false
            // A false result sends no event, so the screen only sees loading end.
            if (result) {
                _dataSaved.value = true
            }
        }
    }

    companion object {
        private const val TAG = "WelcomeViewViewModel"
        /**
         * FACTORY builds this ViewModel from its single ProfileService argument through the
         * constructor reference.
         */
        val FACTORY = singleArgViewModelFactory(::WelcomeViewViewModel)
    }
}
