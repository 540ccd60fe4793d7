// Stand-in for the Intercom Android SDK (served, but it needs its backend): told the new unread count.
package io.intercom.android.sdk

fun interface UnreadConversationCountListener {
    fun onCountUpdate(conversationCount: Int)
}
