// Stand-in for Stream's Firebase push library (not served on Maven Central in a form that runs
// here): Firebase push devices under a provider name.
package io.getstream.android.push.firebase

import io.getstream.android.push.PushDeviceGenerator
import io.getstream.chat.android.models.PushProvider

class FirebasePushDeviceGenerator(
    override val providerName: String? = null,
) : PushDeviceGenerator {
    override val pushProvider: PushProvider = PushProvider.FIREBASE
}
