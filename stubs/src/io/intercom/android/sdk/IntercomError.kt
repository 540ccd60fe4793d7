// Stand-in for the Intercom Android SDK (served, but it needs its backend): why a call failed.
package io.intercom.android.sdk

class IntercomError internal constructor(val errorCode: Int, val errorMessage: String)
