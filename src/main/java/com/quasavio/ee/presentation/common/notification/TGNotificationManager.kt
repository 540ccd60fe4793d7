package com.quasavio.ee.presentation.common.notification

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.quasavio.ee.presentation.common.alert.TGAlert
import com.quasavio.ee.presentation.common.alert.TGAlertView
import java.lang.ref.WeakReference

/**
 * In-app banner for a push message that arrives while the app is in the foreground. Like
 * TGAlertManager it keeps only a weak reference to the registered activity; with none alive,
 * show does nothing.
 */
object TGNotificationManager {

    private var containerWeakRef: WeakReference<ViewGroup>? = null

    fun registerActivity(activity: AppCompatActivity) {
        containerWeakRef = WeakReference(activity.findViewById(android.R.id.content))
    }

    /**
     * The title, when given, is the banner's first line. A paid-cancellation message stays until
     * the user closes it; any other banner closes by itself. Call on the main thread.
     */
    fun show(title: String?, body: String?, isCancellationReasonRelevant: Boolean) {
        val container = containerWeakRef?.get() ?: return
        val message = listOfNotNull(title?.takeIf { it.isNotBlank() }, body?.takeIf { it.isNotBlank() })
            .joinToString("\n")
        if (message.isEmpty()) return
        val alert = TGAlert.StringMessage(
            message = message,
            soundAndVibrate = true,
            autoDismiss = !isCancellationReasonRelevant
        )
        TGAlertView.make(container.context, alert).show(container)
    }
}
