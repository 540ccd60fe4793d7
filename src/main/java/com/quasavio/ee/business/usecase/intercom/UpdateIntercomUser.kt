/*
 * Pushes updated custom attributes for the current Intercom user. invoke builds a UserAttributes
 * set from Params and then calls update. update turns the client's success or failure callback
 * into a Boolean by suspending until one of them runs.
 */
package com.quasavio.ee.business.usecase.intercom

import com.quasavio.ee.util.log.L

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.IntercomError
import io.intercom.android.sdk.IntercomStatusCallback
import io.intercom.android.sdk.UserAttributes

import kotlinx.coroutines.delay

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class UpdateIntercomUser {

    /**
     * A null lastTaskId leaves the attribute out, and the resulting empty attribute set is still
     * sent.
     */
    class Params(
        val lastTaskId: Long? = null
    )

    suspend operator fun invoke(params: Params) {
        L.d("UseCase", "Update Intercom User: lastTaskId = ${params.lastTaskId}")
        val attributes = with(UserAttributes.Builder()) {
            params.lastTaskId?.let { withCustomAttribute("last_task_id", it) }
            build()
        }
        // Up to three attempts, waiting after each failure
        var success = false
        var attempt = 0
        /**
         * The loop stops at the first success. After three failures, invoke returns normally,
         * having waited 2000 ms after each one, and no error reaches the caller.
         */
        while (!success && attempt < 3) {
            attempt++
            success = update(attributes)
            if (!success) {
                delay(2000)
            }
        }
    }

    private suspend fun update(attributes: UserAttributes) = suspendCoroutine { cont ->
        Intercom.client().updateUser(
            attributes,
            object : IntercomStatusCallback {
                override fun onSuccess() {
                    L.d("UseCase", "Update Intercom User Succeeded")
                    cont.resume(true)
                }
                override fun onFailure(intercomError: IntercomError) {
                    L.d("UseCase", "Update Intercom User Failed: code = ${intercomError.errorCode}, message = ${intercomError.errorMessage}")
                    cont.resume(false)
                }
            }
        )
    }

}
