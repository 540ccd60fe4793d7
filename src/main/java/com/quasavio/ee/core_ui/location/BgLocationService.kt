package com.quasavio.ee.core_ui.location

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.quasavio.ee.core_ui.R

/**
 * Foreground service that keeps the app's location updates coming while it is in the background
 * and the client shares the trip location with the driver. It holds no location logic: the app's
 * location service keeps its own updates and the app sends them; this service only keeps the
 * process in the foreground with an ongoing notification.
 */
class BgLocationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.trip_share_loc_w_driver_notification_message))
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Not restarted by the system after being killed; the app starts it again when needed.
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "location_sharing"
        private const val NOTIFICATION_ID = 7001

        /**
         * Location permission, and from Android 10 also background location, must be granted.
         */
        fun permissionGranted(context: Context): Boolean {
            val location = granted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            val background = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            return location && background
        }

        fun start(context: Context) {
            // The system may refuse a foreground start from the background (Android 12+); the
            // sharing then goes on only while the app is visible.
            runCatching {
                ContextCompat.startForegroundService(context, Intent(context, BgLocationService::class.java))
            }
        }

        /**
         * Safe to call when the service is not running.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, BgLocationService::class.java))
        }

        private fun granted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
