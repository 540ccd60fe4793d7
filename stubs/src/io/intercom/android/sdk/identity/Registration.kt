// Stand-in for the Intercom Android SDK (served, but it needs its backend): identity of a user to log in.
package io.intercom.android.sdk.identity

import io.intercom.android.sdk.UserAttributes

class Registration private constructor() {
    internal var userId: String? = null
        private set
    internal var email: String? = null
        private set
    internal var attributes: UserAttributes? = null
        private set

    fun withUserId(userId: String): Registration = apply { this.userId = userId }

    fun withEmail(email: String): Registration = apply { this.email = email }

    fun withUserAttributes(userAttributes: UserAttributes): Registration = apply { attributes = userAttributes }

    companion object {
        @JvmStatic
        fun create(): Registration = Registration()
    }
}
