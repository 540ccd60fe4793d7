// Stand-in for the Intercom Android SDK (served, but it needs its backend and its own UI): keeps
// everything in memory. initialize() stores the keys; login, updateUser and logout keep the user
// and answer through the callbacks on the main looper; events are recorded; messages that arrive
// as Intercom pushes (IntercomPushClient.handlePush) are unread until the messenger is shown.
// present() starts MessengerActivity (which the app's manifest must declare); showing it marks
// every message read. Unread-count listeners are called on the main looper whenever the count
// changes.
package io.intercom.android.sdk

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.intercom.android.sdk.identity.Registration

class Intercom private constructor() {

    internal class Message(val text: String, val fromUser: Boolean, var read: Boolean)

    private val main = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<UnreadConversationCountListener>()

    internal val events = ArrayList<Pair<String, Map<String, *>>>()
    internal val messages = ArrayList<Message>()
    internal var pushToken: String? = null

    private var userId: String? = null
    private var email: String? = null
    private val attributes = LinkedHashMap<String, Any?>()

    /**
     * This stub counts unread incoming messages, so two pushes give 2, while the Intercom SDK
     * counts unread conversations.
     */
    val unreadConversationCount: Int
        @Synchronized get() = messages.count { !it.fromUser && !it.read }

    @Synchronized
    fun logEvent(name: String, metaData: Map<String, *>) {
        if (!checkInitialized("logEvent")) return
        events.add(name to metaData.toMap())
    }

    @Synchronized
    fun loginIdentifiedUser(registration: Registration, callback: IntercomStatusCallback) {
        val newId = registration.userId?.takeIf { it.isNotBlank() }
        val newEmail = registration.email?.takeIf { it.isNotBlank() }
        val error = when {
            !initialized -> IntercomError(ERROR_NOT_INITIALIZED, "Intercom is not initialized")
            newId == null && newEmail == null -> IntercomError(ERROR_BAD_REQUEST, "A registration needs a user id or an email")
            isLoggedIn && (newId != userId || newEmail != email) ->
                IntercomError(ERROR_CONFLICT, "Another user is logged in; call logout() first")
            else -> null
        }
        if (error == null) {
            userId = newId
            email = newEmail
            registration.attributes?.let { attributes.putAll(it.attributes) }
        }
        answer(callback, error)
    }

    @Synchronized
    fun updateUser(userAttributes: UserAttributes, callback: IntercomStatusCallback) {
        val error = when {
            !initialized -> IntercomError(ERROR_NOT_INITIALIZED, "Intercom is not initialized")
            !isLoggedIn -> IntercomError(ERROR_BAD_REQUEST, "No user is logged in")
            else -> null
        }
        if (error == null) attributes.putAll(userAttributes.attributes)
        answer(callback, error)
    }

    @Synchronized
    fun logout() {
        userId = null
        email = null
        attributes.clear()
        events.clear()
        val before = unreadConversationCount
        messages.clear()
        if (before != 0) notifyCount()
    }

    fun present() {
        val app = application
        if (app == null) {
            checkInitialized("present")
            return
        }
        app.startActivity(Intent(app, MessengerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Synchronized
    fun addUnreadConversationCountListener(listener: UnreadConversationCountListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun removeUnreadConversationCountListener(listener: UnreadConversationCountListener) {
        listeners.remove(listener)
    }

    @Synchronized
    internal fun receive(text: String) {
        messages.add(Message(text, fromUser = false, read = false))
        notifyCount()
    }

    @Synchronized
    internal fun reply(text: String) {
        messages.add(Message(text, fromUser = true, read = true))
    }

    @Synchronized
    internal fun markAllRead() {
        val before = unreadConversationCount
        messages.forEach { it.read = true }
        if (before != 0) notifyCount()
    }

    private val isLoggedIn: Boolean get() = userId != null || email != null

    private fun checkInitialized(what: String): Boolean {
        if (!initialized && logLevel <= Log.ERROR) Log.e(TAG, "$what: Intercom is not initialized")
        return initialized
    }

    private fun answer(callback: IntercomStatusCallback, error: IntercomError?) {
        main.post { if (error == null) callback.onSuccess() else callback.onFailure(error) }
    }

    private fun notifyCount() {
        val count = unreadConversationCount
        val targets = listeners.toList()
        main.post { targets.forEach { it.onCountUpdate(count) } }
    }

    companion object {
        private const val TAG = "Intercom"
        private const val ERROR_BAD_REQUEST = 400
        private const val ERROR_CONFLICT = 409
        private const val ERROR_NOT_INITIALIZED = 1001

        private val instance = Intercom()
        internal var application: Application? = null
            private set
        private var initialized = false
        private var logLevel = Log.WARN

        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            require(apiKey.isNotBlank() && appId.isNotBlank()) { "Intercom needs an API key and an app id" }
            this.application = application
            initialized = true
        }

        @JvmStatic
        fun setLogLevel(logLevel: Int) {
            this.logLevel = logLevel
        }

        @JvmStatic
        fun client(): Intercom = instance
    }
}
