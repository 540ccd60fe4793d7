// Stand-in for Stream's Firebase push library (not served on Maven Central in a form that runs
// here): registers the Firebase token as a push device of the built ChatClient, and recognises
// chat pushes (data "sender" = "stream.chat") and shows them through the client's notification
// handler, with the message taken from the in-memory client when it is there. Both need a built
// ChatClient, as in the SDK.
package io.getstream.android.push.firebase

import com.google.firebase.messaging.RemoteMessage
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Device
import io.getstream.chat.android.models.PushProvider

object FirebaseMessagingDelegate {
    @JvmStatic
    fun registerFirebaseToken(token: String, providerName: String) {
        val client = ChatClient.instance()
        if (!client.notificationConfig.pushNotificationsEnabled) return
        client.addDevice(Device(token, PushProvider.FIREBASE, providerName)).enqueue()
    }

    @JvmStatic
    fun handleRemoteMessage(message: RemoteMessage): Boolean {
        val data = message.data
        if (data["sender"] != "stream.chat") return false
        val client = ChatClient.instance()
        val type = data["channel_type"] ?: return true
        val id = data["channel_id"] ?: return true
        client.showPushedMessage(type, id, data["message_id"].orEmpty(), data["body"].orEmpty())
        return true
    }
}
