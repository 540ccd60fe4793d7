/*
 * Serves as the single, process-wide entry point for showing and hiding alert banners inside an
 * activity's content view. registerActivity must be called before show or hide work, and again for
 * each new activity. Both calls do nothing when no container is held or the held one has been
 * collected. The references are weak so that a finished activity is not kept in memory.
 */
package com.quasavio.ee.presentation.common.alert

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.forEach
import java.lang.ref.WeakReference

object TGAlertManager {

    private var activityWeakRef: WeakReference<AppCompatActivity>? = null
    private var containerWeakRef: WeakReference<ViewGroup>? = null

    fun registerActivity(activity: AppCompatActivity) {
        activityWeakRef = WeakReference(activity)
        containerWeakRef = WeakReference(activity.findViewById(android.R.id.content))
    }

    fun show(alert: TGAlert) {
        containerWeakRef?.get()?.also { container ->
            if (!isAlreadyDisplayed(alert.id, container)) {
                TGAlertView.make(container.context, alert).show(container)
            }
        }
    }

    fun hide(alertId: TGAlertId) {
        containerWeakRef?.get()?.also { container ->
            container.forEach {
                // Alert views are added to the container wrapped in a frame
                val alertView = it as? TGAlertView ?: (it as? ViewGroup)?.getChildAt(0) as? TGAlertView
                if (alertView != null && alertView.alert.id == alertId) {
                    alertView.hide()
                }
            }
        }
    }

    /**
     * Checks only direct children, unwrapping the frame that TGAlertView.show adds, and matches on
     * the id alone.
     */
    private fun isAlreadyDisplayed(alertId: TGAlertId, container: ViewGroup): Boolean {
        container.forEach {
            val alertView = it as? TGAlertView ?: (it as? ViewGroup)?.getChildAt(0) as? TGAlertView
            if (alertView != null && alertView.alert.id == alertId) return true
        }
        return false
    }
}
