/*
 * Context and Activity helpers for permission checks, the soft keyboard mode and launching other
 * apps through intents. Each launcher catches a failed start and logs or prints it rather than
 * crashing. The two URL openers also report success as a Boolean.
 */
package com.quasavio.ee.core_ui.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quasavio.ee.core_ui.log.CoreLog

/**
 * Follows the chain of ContextWrapper base contexts until it reaches an Activity. It throws
 * IllegalStateException once the chain ends at a context that is not a wrapper, as with an
 * application context.
 */
fun Context.findActivity(): Activity {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    throw IllegalStateException("Could not find an Activity in this context")
}

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

fun Activity.shouldShowRationaleFor(permission: String) =
    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)


/**
 * Returns null when the activity has no window, and Unit after the keyboard has been set to stay
 * hidden.
 */
fun Activity.setSoftInputModeAlwaysHidden(): Unit? {
    return window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}

fun Context.openAppDetailsSettings() {
    try {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // NEW_TASK is needed because the receiver may be a Context that is not an Activity, and
        // starting an activity from one without this flag fails.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The package scheme with this app's own name selects this app's details screen.
        val uri = Uri.parse("package:$packageName")
        intent.data = uri
        startActivity(intent)
    } catch (e: Exception) {
        CoreLog.e("Context.openAppDetailsSettings", "could not open", e)
    }
}

fun Context.openUrlInBrowser(url: String): Boolean {
    return try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        CoreLog.e("Context.openUrlInBrowser", "cannot open url in browser", e)
        false
    }
}

fun Context.openUrlInCustomBrowser(url: String): Boolean {
    return try {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder
            .setShowTitle(true)
            .build()
        customTabsIntent.launchUrl(this, Uri.parse(url))
        true
    } catch (t: Throwable) {
        CoreLog.e("Context.openUrlInCustomBrowser", "cannot open url in custom browser", t)
        false
    }
}

fun Context.openSmsComposerApp(phoneNumber: String, message: String? = null) {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("smsto:$phoneNumber")
    // The prefilled body extra is added only when a message is given, so a null message opens an
    // empty composer.
    if (message != null) {
        intent.putExtra("sms_body", message)
    }

    try {
        startActivity(intent)
    } catch (e: Exception) {
        println("Could not open sms app. ${e.message}")
    }
}

fun Context.openEmailApp(email: String) {
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse("mailto:$email")

    try {
        startActivity(intent)
    } catch (e: Exception) {
        println("Could not open email app. ${e.message}")
    }
}

fun Context.openDialApp(phoneNumber: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    // ACTION_DIAL only fills in the dialer and places no call.
    intent.data = Uri.parse("tel:$phoneNumber")

    try {
        startActivity(intent)
    } catch (e: Exception) {
        println("Could not open dial app. ${e.message}")
    }
}
