// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): the
// connected user and the connection state of ChatClient as flows.
package io.getstream.chat.android.client.setup.state

import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.User
import kotlinx.coroutines.flow.StateFlow

interface ClientState {
    val user: StateFlow<User?>

    val connectionState: StateFlow<ConnectionState>
}
