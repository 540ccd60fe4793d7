/*
 * Logs the current user out of the Intercom client.
 */
package com.quasavio.ee.business.usecase.intercom

import io.intercom.android.sdk.Intercom

class LogoutIntercomUser {

    operator fun invoke() {
        Intercom.client().logout()
    }

}
