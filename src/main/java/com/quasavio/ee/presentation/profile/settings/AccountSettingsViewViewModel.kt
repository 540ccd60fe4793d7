/*
 * Backs the account settings screen by logging each user action and running it in a coroutine tied
 * to the view model's lifetime. Account deletion is requested first, and logout follows only if
 * that request succeeds; a failure goes to the error manager and the session stays as it is.
 */
package com.quasavio.ee.presentation.profile.settings

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quasavio.ee.presentation.BaseViewModel
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.account.domain.use_case.RequestAccountDeletion
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.util.log.L
import com.quasavio.ee.util.noArgsViewModelFactory
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AccountSettingsViewViewModel : BaseViewModel(), KoinComponent {
    /**
     * Koin resolves these lazily on first use, so a missing binding fails at the first action
     * rather than at construction.
     */
    private val accountRepository by inject<AccountRepository>()
    private val requestAccountDeletion by inject<RequestAccountDeletion>()
    private val errorManager by inject<ErrorManager>()

    fun logout() {
        L.d(TAG, "logout")
        viewModelScope.launch {
            accountRepository.logout()
        }
    }

    fun deleteAccount() {
        L.d(TAG, "deleteAccount")
        viewModelScope.launch {
            requestAccountDeletion().onSuccess {
                accountRepository.logout()
            }.onFailure {
                errorManager.pushError(it)
            }
        }
    }

    companion object {
        private const val TAG = "AccountSettingsViewViewModel"
        val FACTORY: ViewModelProvider.NewInstanceFactory = noArgsViewModelFactory(::AccountSettingsViewViewModel)
    }
}
