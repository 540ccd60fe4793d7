/*
 * Drives Play in-app updates for MainActivity: checking availability, launching flexible or
 * immediate update flows through the given result launcher, and posting a notification once a
 * download finishes. startFlexibleUpdate and startImmediateUpdate both go through checkAppUpdates,
 * which asks the update manager asynchronously and only starts a flow when an update of that type
 * is available and allowed. Mutable flags remember the last requested type, whether the download
 * toast was shown, and whether a flexible flow already started. checkStalledUpdates resumes work
 * left from an earlier session, and unregisterUpdateListener should be called when the listener is
 * no longer needed.
 */
package com.quasavio.ee.presentation.activity

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.notifications.NotificationUtil
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.util.log.L

/**
 * The helper keeps a Context for its whole lifetime, which this annotation silences.
 */
@SuppressLint("StaticFieldLeak")
class UpdateAppHelper(
    private val context: Context,
    private val getAppSettings: GetAppSettings,
    private val activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>,
) {

    /**
     * Used both as the intent action and as a boolean extra key on the notification intent, so the
     * activity can recognise either one.
     */
    @Suppress("PropertyName")
    val ACTION_UPDATE_DOWNLOADED = "update_downloaded"

    /**
     * Set once when DOWNLOADING is first reported and never reset, so the toast appears at most
     * once per helper instance.
     */
    private var downloadStarted = false
    /**
     * Holds the type last passed to checkAppUpdates. It is set before the asynchronous check
     * returns, so it reflects the request even if no flow starts.
     */
    private var updateType : Int? = null
    /**
     * Set only when a flexible flow actually starts. If no update was available, a later
     * startFlexibleUpdate call can try again.
     */
    private var isFlexibleUpdateShown = false

    private var updateListener: InstallStateUpdatedListener? = null

    /**
     * Returns false while no check has run yet.
     */
    fun isForImmediateUpdate(): Boolean {
        return updateType?.let {
            it == AppUpdateType.IMMEDIATE
        } ?: false
    }

    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)

    fun checkStalledUpdates() {
        fun onSuccess(appUpdateInfo: AppUpdateInfo) {
            L.d(
                TAG,
                "checkStalledUpdates: install status: ${appUpdateInfo.installStatus()}",
            )
            // There are two cases. If usage is allowed and a download already finished, the
            // restart notification is shown. If usage is forbidden and a developer-triggered
            // update is in progress, the immediate flow is resumed. Any other combination does
            // nothing.
            if (!getAppSettings().appUsageForbidden &&
                appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED
            ) {
                L.d(TAG, "checkStalledUpdates appUpdateInfo has status DOWNLOADED")
                showUpdateReadyNotification()
            } else if (getAppSettings().appUsageForbidden &&
                appUpdateInfo.updateAvailability() ==
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                L.d(
                    TAG,
                    "checkStalledUpdates appUpdateInfo has availability DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS",
                )
                // If an in-app update is already running, resume the update.
                startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE)
            }
        }

        // Only success is observed; a failed or cancelled lookup is silently dropped here.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            onSuccess(appUpdateInfo)
        }
    }

    fun startFlexibleUpdate() {
        L.d(
            TAG,
            "startFlexibleUpdate, already shown once: $isFlexibleUpdateShown",
        )
        if (isFlexibleUpdateShown) {
            return // don't show flexible updated once again
        }

        // flexible update happen in the background
        updateListener =
            InstallStateUpdatedListener { installState ->
                val installStatus = installState.installStatus()
                L.d(
                    TAG,
                    "flexible update status: ${installStatus}",
                )
                if (installStatus == InstallStatus.DOWNLOADED) {
                    L.d(TAG, "flexible update status changed to DOWNLOADED")
                    // Show UI for completing update
                    showUpdateReadyNotification()
                } else if (installStatus == InstallStatus.DOWNLOADING &&
                    !downloadStarted
                ) {
                    L.d(TAG, "flexible update status changed to DOWNLOADING")
                    downloadStarted = true
                    Toast
                        .makeText(
                            context,
                            R.string.update_app_download_started,
                            Toast.LENGTH_SHORT,
                        ).show()
                }
            }
        // The failure callback only logs, so flexible update errors never reach the caller.
        checkAppUpdates(
            updateType = AppUpdateType.FLEXIBLE,
            onUpdateFailed = {
                L.d(TAG, "startFlexibleUpdate failed")
            },
        )
    }

    /**
     * onFailed runs only when the update info lookup itself fails. It does not run when no update
     * is available.
     */
    fun startImmediateUpdate(onFailed: () -> Unit) {
        L.d(TAG, "startImmediateUpdate")
        checkAppUpdates(
            updateType = AppUpdateType.IMMEDIATE,
            onUpdateFailed = {
                L.d(TAG, "startImmediateUpdate failed")
                onFailed()
            },
        )
    }

    /**
     * Safe to call before any flexible update: with no listener built, nothing happens.
     */
    fun unregisterUpdateListener() {
        updateListener?.let { appUpdateManager.unregisterListener(it) }
    }

    private fun startUpdateFlow(
        appUpdateInfo: AppUpdateInfo,
        typeAllowed: Int,
    ) {
        L.d(
            TAG,
            "update (type $typeAllowed) startUpdateFlow with info: $appUpdateInfo",
        )
        // Marking here, rather than in startFlexibleUpdate, ties the once-only rule to a flow that
        // actually launched.
        if (typeAllowed == AppUpdateType.FLEXIBLE) {
            isFlexibleUpdateShown = true
        }
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            activityResultLauncher,
            AppUpdateOptions.newBuilder(typeAllowed).build(),
        )
    }

    private fun checkAppUpdates(
        @AppUpdateType updateType : Int,
        onUpdateFailed: () -> Unit,
    ) {
        this.updateType = updateType
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(updateType)
                ) {
                    // Registering before launching the flow means the first install state change
                    // (e.g. DOWNLOADING) is not missed.
                    updateListener?.let { listener ->
                        appUpdateManager.registerListener(listener)
                    }
                    startUpdateFlow(appUpdateInfo, updateType)
                }
            }.addOnFailureListener {
                L.d(
                    TAG,
                    "update (type $updateType) failed: $it",
                )
                onUpdateFailed()
            }.addOnCompleteListener {
                L.d(
                    TAG,
                    "update (type $updateType) check completed",
                )
            }.addOnCanceledListener {
                L.d(
                    TAG,
                    "update (type $updateType) check canceled",
                )
            }
    }

    /**
     * Any throwable is logged and swallowed, so callers cannot tell whether the restart was
     * triggered.
     */
    fun completeUpdate() {
        try {
            L.d(TAG, "completeUpdate")
            appUpdateManager.completeUpdate()
        } catch (throwable: Throwable) {
            L.error(TAG, "Error completing update")
            L.printStackTrace(TAG, throwable)
        }
    }

    /**
     * Tapping the notification brings MainActivity forward with the update-downloaded action,
     * where the update can be completed.
     */
    private fun showUpdateReadyNotification() {
        L.d(
            TAG,
            "showUpdateReadyNotification",
        )
        val intent = Intent.makeMainActivity(ComponentName(context, MainActivity::class.java))
        intent.action = ACTION_UPDATE_DOWNLOADED
        intent.putExtra(ACTION_UPDATE_DOWNLOADED, true)
        // NEW_TASK is needed because the context may not be an activity. SINGLE_TOP delivers the
        // intent to an existing top instance instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // A fixed request code with FLAG_UPDATE_CURRENT means repeated notifications share one
        // PendingIntent whose extras are refreshed. FLAG_IMMUTABLE meets the Android 12
        // requirement to declare mutability.
        val pendingIntent =
            PendingIntent.getActivity(
                /* context = */ context,
                /* requestCode = */ 0,
                /* intent = */ intent,
                /* flags = */ PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        NotificationUtil.postNotification(
            context = context,
            title = context.getString(R.string.update_app_notification_title),
            body = context.getString(R.string.update_app_notification_message),
            pendingIntent = pendingIntent,
        )
    }

    companion object {
        private const val TAG = "UpdateAppHelper"
    }
}
