/*
 * Receives Firebase Cloud Messaging token updates and messages and passes them to Intercom,
 * CleverTap and Stream chat, falling back to the app's own notifications. A new token is sent to
 * each of the three SDKs and then stored through the save-token use case on AppComponent's scope.
 * An incoming message goes to Stream first, then to Intercom or CleverTap if it belongs to them,
 * with Intercom taking precedence. The app shows only messages that none of them claims, as a
 * system notification or through TGNotificationManager depending on whether the app is in the
 * foreground. The companion's getFcmToken fetches the current token on demand as a suspend call.
 */
package com.quasavio.ee.notifications

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import co.touchlab.kermit.Logger
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quasavio.ee.AppComponent
import com.quasavio.ee.presentation.common.notification.TGNotificationManager
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.feature.notification.domain.use_case.SavePushNotificationTokenUseCase
import io.getstream.android.push.firebase.FirebaseMessagingDelegate
import io.intercom.android.sdk.push.IntercomPushClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class ForusFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {

    private val intercomPushClient: IntercomPushClient = IntercomPushClient()
    private val saveToken: SavePushNotificationTokenUseCase by inject()
    private val log: Logger by inject { parametersOf("Messaging") }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        intercomPushClient.sendTokenToIntercom(application, token)
        // getDefaultInstance can return null, and in that case the token is not sent to CleverTap.
        CleverTapAPI.getDefaultInstance(application)?.pushFcmRegistrationId(token, true)
        try {
            // Resolving ChatService from Koin first means a missing or failing definition throws
            // here and is caught, so the Stream call runs only after that service resolves.
            get<ChatService>()
            FirebaseMessagingDelegate.registerFirebaseToken(token, "ForusClientRelease")
        } catch (e: Throwable) {
            log.e(e) { "Register firebase token on stream failed" }
        }
        // Saving is a suspend call, so it runs on the app-wide scope instead of in this callback;
        // a Stream failure above does not prevent it.
        AppComponent.scope.launch {
            log.i("Token Renewed")
            saveToken(token)
        }
    }

    override fun onMessageReceived(remoteMsg: RemoteMessage) {
        super.onMessageReceived(remoteMsg)

        val remoteMessageData = remoteMsg.data
        // CleverTap's APIs take a Bundle, so every data entry is copied into one as a string.
        val bundle = Bundle().apply {
            remoteMessageData.forEach { entry ->
                putString(entry.key, entry.value)
            }
        }
        // A failure in Stream handling is logged and counts as not from Stream, so the message can
        // still fall through to the app's own display.
        val isFromStream = try {
            get<ChatService>()
            FirebaseMessagingDelegate.handleRemoteMessage(remoteMsg)
        } catch (e: Throwable) {
            log.e(e) { "Handle stream remote message failed" }
            false
        }
        val isFromIntercom = intercomPushClient.isIntercomPush(remoteMessageData)
        val pushNotificationInformation = CleverTapAPI.getNotificationInfo(bundle)
        val isFromCleverTap = pushNotificationInformation?.fromCleverTap == true
        // Intercom wins when both match, and a Stream match does not stop either SDK from also
        // handling the message.
        if (isFromIntercom) {
            intercomPushClient.handlePush(application, remoteMessageData)
        } else if (isFromCleverTap) {
            CleverTapAPI.createNotification(application, bundle)
        }

        AppComponent.scope.launch {
            log.i {
                "Received a Message: " +
                        "isIntercom = $isFromIntercom, " +
                        "isCleverTap = $isFromCleverTap, " +
                        "isStream = $isFromStream"
            }
            if (!isFromIntercom && !isFromCleverTap && !isFromStream) {
                val notification = remoteMsg.notification
                // Data payload keys take priority over the notification payload: a data title "A"
                // with a notification title "B" shows "A".
                val title: String? = remoteMessageData["title"] ?: notification?.title
                val body: String? = remoteMessageData["body"] ?: notification?.body
                // Strict parsing accepts only "true" or "false", so "TRUE", "1" or a missing key
                // all give false.
                val isCancellationReasonRelevant = remoteMessageData["is_paid_cancel"]?.toBooleanStrictOrNull()
                    ?: false
                // Foreground means the process lifecycle is at least RESUMED; STARTED alone counts
                // as background here.
                val isForeground = ProcessLifecycleOwner.get()
                    .lifecycle
                    .currentState
                    .isAtLeast(Lifecycle.State.RESUMED)
                // A blank body always goes to the system notification, even in the foreground, and
                // postNotification drops it only if title and body are both null.
                if (!isForeground || body.isNullOrBlank()) {
                    NotificationUtil.postNotification(application, title, body)
                } else {
                    TGNotificationManager.show(title, body, isCancellationReasonRelevant)
                }
            }
        }
    }

    companion object {
        suspend fun getFcmToken(): String? =
            suspendCoroutine { continuation ->
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task: Task<String> ->
                        if (task.isSuccessful) {
                            continuation.resume(task.result)
                        } else {
                            // A failed task that carries an exception rethrows it to the caller;
                            // one without an exception yields null.
                            val exception = task.exception
                            if (exception != null) {
                                continuation.resumeWithException(exception)
                            } else {
                                continuation.resume(null)
                            }
                        }
                    }
            }
    }
}
