// Stand-in for Stream's push library (not served on Maven Central in a form that runs here): a
// source of push devices for ChatClient.
package io.getstream.android.push

import io.getstream.chat.android.models.PushProvider

interface PushDeviceGenerator {
    val pushProvider: PushProvider

    val providerName: String?
}
