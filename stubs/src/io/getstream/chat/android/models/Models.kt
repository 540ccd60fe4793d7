// Stand-in for the Stream Chat SDK v6 models (not served on Maven Central in a form that runs
// here; it needs its backend): users, channels (with cid "type:id"), messages, devices and the
// connection state, as plain values.
package io.getstream.chat.android.models

import java.util.Date

data class User(
    val id: String = "",
    val name: String = "",
    val image: String = "",
    val extraData: Map<String, Any> = emptyMap(),
)

data class Member(val user: User)

/** [unreadCount] counts the messages of others that the connected user has not read. */
data class Channel(
    val id: String = "",
    val type: String = "",
    val name: String = "",
    val createdBy: User = User(),
    val members: List<Member> = emptyList(),
    val messages: List<Message> = emptyList(),
    val extraData: Map<String, Any> = emptyMap(),
    val createdAt: Date? = null,
    val lastMessageAt: Date? = null,
    val unreadCount: Int = 0,
) {
    val cid: String get() = "$type:$id"
}

data class Message(
    val id: String = "",
    val cid: String = "",
    val text: String = "",
    val user: User = User(),
    val createdAt: Date? = null,
)

enum class PushProvider { FIREBASE }

data class Device(
    val token: String,
    val pushProvider: PushProvider,
    val providerName: String?,
)

data class ConnectionData(val user: User, val connectionId: String)

sealed class ConnectionState {
    data class Connected(val user: User) : ConnectionState()
    data object Connecting : ConnectionState()
    data object Offline : ConnectionState()
}
