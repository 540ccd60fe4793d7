// Stand-in for the Intercom Android SDK (served, but it needs its backend): outcome of login/update.
package io.intercom.android.sdk

interface IntercomStatusCallback {
    fun onSuccess()

    fun onFailure(intercomError: IntercomError)
}
