/*
 * Implements ProfileService by resolving account use cases from AppComponent.koin on every call,
 * so that container must be started before either method runs.
 */
package com.quasavio.ee.business.profile

import com.quasavio.ee.AppComponent
import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.shared.account.domain.use_case.UpdateProfile
import com.quasavio.ee.shared.core.domain.errors.ErrorManager

class ProfileServiceImpl() : ProfileService {

    override suspend fun changeProfileData(name: String, email: String?): Boolean {
        val result = AppComponent.koin.get<UpdateProfile>().invoke(name, email)
        // A failure is pushed to ErrorManager instead of being rethrown, so callers only see
        // false.
        result.exceptionOrNull()?.let {
            AppComponent.koin.get<ErrorManager>().pushError(it)
        }
        return result.isSuccess
    }

    override suspend fun getProfileData(): ProfileDataModel? {
        val profile = AppComponent.koin.get<GetProfile>().invoke().getOrNull()

        // A failed fetch still returns a model with every field null, never null itself; telephone
        // is filled from the profile's username.
        return ProfileDataModel(
            name = profile?.fullName,
            telephone = profile?.username,
            email = profile?.email,
        )
    }
}
