// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): how
// much the client logs (only the levels the app uses).
package io.getstream.chat.android.client.logger

enum class ChatLogLevel { ALL, ERROR }
