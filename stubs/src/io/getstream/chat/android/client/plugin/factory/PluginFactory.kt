// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): a
// plugin installed into ChatClient.
package io.getstream.chat.android.client.plugin.factory

interface PluginFactory
