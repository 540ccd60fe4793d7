// Stand-in for the Stream Chat SDK v6 state plugin (not served on Maven Central in a form that runs
// here): its settings. The in-memory client always has its state at hand, so they are only kept.
package io.getstream.chat.android.state.plugin.config

data class StatePluginConfig(
    val backgroundSyncEnabled: Boolean = true,
    val userPresence: Boolean = true,
)
