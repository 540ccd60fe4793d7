/*
 * Registers the current profile as an identified Intercom user. invoke reads the profile, builds a
 * Registration keyed by its id and a UserAttributes set from its fields, and attaches the
 * attributes. It then calls login until that returns true, pausing two seconds between attempts.
 * login wraps the callback-based client call in a coroutine, so each attempt's result comes back
 * as a Boolean.
 */
package com.quasavio.ee.business.usecase.intercom

import com.quasavio.ee.shared.account.domain.use_case.GetProfile
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.log.L

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration

import kotlinx.coroutines.delay

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LoginIntercomUser(private val getProfile: GetProfile) {

    suspend operator fun invoke() {
        val profile = getProfile().getOrNull()
        // A missing profile or a failed lookup ends the call without contacting Intercom.
        if (profile == null) {
            L.d("UseCase", "Login Intercom User: UserId is NULL!")
            return
        }

        val userId = profile.id
        L.d("UseCase", "Login Intercom User: $userId")

        val registration = Registration.create().withUserId(userId.toString())
        val attributes = with(UserAttributes.Builder()) {
            withUserId(userId.toString())
            withLanguageOverride(Device.languageCode())

            // When an email is present, it goes on both the registration and the attributes; the
            // username is sent as the phone.
            profile.email?.let {
                registration.withEmail(it)
                withEmail(it)
            }
            withPhone(profile.username)
            profile.fullName?.let {
                withName(it)
            }
            profile.lastTripId?.let {
                withCustomAttribute("last_task_id", it)
            }
            withCustomAttribute("app_version", "3.43.1")
            build()
        }

        registration.withUserAttributes(attributes)
        // Keep retrying until Intercom accepts the login
        while (!login(registration)) {
            delay(2000)
        }
    }

    /**
     * Suspends until one of the two callbacks runs, then resumes with true on success and false on
     * failure.
     */
    private suspend fun login(registration: Registration) = suspendCoroutine { cont ->
        Intercom.client().loginIdentifiedUser(
            registration,
            object : IntercomStatusCallback {
                override fun onSuccess() {
                    L.d("UseCase", "Login Intercom User Succeeded")
                    cont.resume(true)
                }
                override fun onFailure(intercomError: IntercomError) {
                    L.d("UseCase", "Login Intercom User Failed: code = ${intercomError.errorCode}, message = ${intercomError.errorMessage}")
                    cont.resume(false)
                }
            }
        )
    }

}
