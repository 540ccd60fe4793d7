// Stand-in for the Stream Chat SDK v6 state plugin (not served on Maven Central in a form that runs
// here): the plugin that keeps chat state. The in-memory ChatClient holds its state itself.
package io.getstream.chat.android.state.plugin.factory

import android.content.Context
import io.getstream.chat.android.client.plugin.factory.PluginFactory
import io.getstream.chat.android.state.plugin.config.StatePluginConfig

class StreamStatePluginFactory(
    val config: StatePluginConfig,
    val appContext: Context,
) : PluginFactory
