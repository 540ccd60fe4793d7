/*
 * Runs the start, account, onboarding, push, update and connectivity jobs against the app launched
 * through Session, reading its texts through Screen. Results are checked in three places: on
 * screen, in the backend's log at target/backend.log, and through Robolectric shadows for
 * notifications, permissions, connectivity and the app-update store. Tests that change backend
 * settings through admin restore them in finally, because those settings outlive the test. The
 * file-level helpers are used by the other job tests too: waitUntil polling, log counting, admin
 * settings, permission answers and toggle states.
 */
package com.quasavio.ee.jobs

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallErrorCode
import com.google.firebase.messaging.RemoteMessage
import com.quasavio.ee.host.Backend
import com.quasavio.ee.host.Screen
import com.quasavio.ee.host.Session
import com.quasavio.ee.host.Session.expect
import com.quasavio.ee.host.ShadowAppUpdateManagerFactory
import com.quasavio.ee.host.viewTree
import com.quasavio.ee.notifications.ForusFirebaseMessagingService
import com.quasavio.ee.presentation.activity.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** The start, account and onboarding jobs (J1–J8) and the background and system ones (J40, J57–J61), each from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    /**
     * A getter, so each use fetches the current application context.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun j01_aStoredSessionIsRoutedPastSignUpToHome() {
        Session.home()
        // Session.last is the controller of the latest activity; this one already shows Home.
        val first = Session.last!!.pause().stop()
        // The first window shows Home too, so it is hidden before the second launch's Home is
        // looked for.
        first.get().window.decorView.visibility = View.GONE // the earlier window is gone from sight
        val (_, screen) = Session.launch()
        expect(screen, "Pickup address", 30000)
        // The stored session skipped both the sign-up and the Welcome screens.
        assertFalse(screen.texts().any { it.contains("Rides at your fingertips") || it.contains("Welcome") })
    }

    @Test
    fun j02_signUpWithAPhoneNumber() {
        val (_, screen) = Session.launch()
        expect(screen, "Rides at your fingertips")
        assertTrue(screen.tapField())
        expect(screen, "We will send you a code by SMS.")
        val phone = Session.newPhone()
        assertTrue(screen.type(phone))
        screen.settle(500)
        assertTrue(screen.tap("Proceed"))
        expect(screen, "Enter the code sent to")
        // A PIN was issued for the number with the default +1 code shown on the form.
        assertNotNull(Backend.pinFor("+1$phone"))
    }

    @Test
    fun j03_pickACountryCode() {
        val (_, screen) = Session.launch()
        expect(screen, "Rides at your fingertips")
        assertTrue(screen.tapField())
        expect(screen, "We will send you a code by SMS.")
        // Tapping the code opens the country list, which starts at Afghanistan.
        assertTrue(screen.tap("+1"))
        expect(screen, "Afghanistan")
        assertTrue(screen.type("Lat"))
        expect(screen, "Latvia")
        assertTrue(screen.tap("Latvia"))
        expect(screen, "+371")
        // Picking Latvia closed the list and set +371.
        assertTrue(gone(screen, "Latvia"))
    }

    @Test
    fun j04_signInWithThePinAndResendIt() {
        val (_, screen) = Session.launch()
        val phone = Session.newPhone()
        Session.signUp(screen, phone)
        // Resend code appears only after a delay, hence the 60 s wait.
        assertTrue(waitUntil(60000, screen) { screen.texts().contains("Resend code") })
        assertTrue(screen.tap("Resend code"))
        // Two PIN lines in the log for this number: the first code and the resent one.
        assertTrue(waitUntil(15000, screen) { pins("+1$phone") == 2 })
        assertTrue(screen.type(Backend.pinFor("+1$phone")!!))
        expect(screen, "Welcome")
    }

    @Test
    fun j05_completeTheProfile() {
        Session.grantPermissions()
        val screen = toWelcome()
        assertTrue(screen.tapField(0) && screen.type("Mari Tamm"))
        assertTrue(screen.tapField(1) && screen.type("mari@example"))
        screen.settle(500)
        // tap reports false while Save is disabled for the incomplete address.
        assertFalse("Save is off for an invalid e-mail", screen.tap("Save"))
        assertTrue(screen.tapField(1) && screen.type("mari@example.com"))
        screen.settle(500)
        assertTrue(screen.tap("Save"))
        expect(screen, "Accept") // on to the data loader and its pending terms
    }

    @Test
    fun j06_permissionsAreAskedAndAnswered() {
        val screen = toWelcome()
        assertTrue(screen.tapField(0) && screen.type("Mari Tamm"))
        assertTrue(screen.tapField(1) && screen.type("mari@example.com"))
        screen.settle(500)
        assertTrue(screen.tap("Save"))
        val activity = Session.last!!.get()
        val location = awaitRequest(screen, activity, Manifest.permission.ACCESS_FINE_LOCATION)
        // Granting in the shadow application as well lets the app's own permission checks see
        // location as granted.
        shadowOf(app).grantPermissions(*location.requestedPermissions)
        answer(activity, location, PackageManager.PERMISSION_GRANTED)
        val notifications = awaitRequest(screen, activity, Manifest.permission.POST_NOTIFICATIONS)
        answer(activity, notifications, PackageManager.PERMISSION_DENIED)
        // The location request comes first and the notification request second, each awaited
        // before it is answered.
        expect(screen, "Accept") // denied notifications still lead on to the data loader
    }

    @Test
    fun j07_loadAppDataAndAcceptTheTerms() {
        Session.home() // accepts the stand-in's pending terms and lands on Home (no running trip)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawer slides open as it draws
    fun j08_communicationPreferencesFromTheProfile() {
        // Onboarding rejected all, so every preference starts off.
        val screen = Session.home() // the onboarding's "Reject all" turned everything off
        assertTrue(screen.tap("menu"))
        // the host draws a window only for a picture, and the drawer slides open as it is drawn
        assertTrue(waitUntil(10000, screen) { screen.shot(File("target/j08.png")); screen.texts().contains("Mari Tamm") })
        assertTrue(screen.tap("Mari Tamm"))
        expect(screen, "Communication preferences")
        assertTrue(screen.tap("Communication preferences"))
        expect(screen, "SMS")
        // Waits for the toggles to appear and for every one to be off.
        assertTrue(waitUntil(10000, screen) { toggles().isNotEmpty() && toggles().none { it } })
        assertTrue(screen.tap("Select all"))
        assertTrue(waitUntil(10000, screen) { toggles().all { it } })
        // Reopening the screen after back shows whether Select all was saved.
        screen.back()
        expect(screen, "Communication preferences")
        assertTrue(screen.tap("Communication preferences"))
        expect(screen, "SMS")
        assertTrue("the choice is kept", waitUntil(10000, screen) { toggles().isNotEmpty() && toggles().all { it } })
    }

    @Test
    fun j40_deepLinkAppliesItsPromoCode() {
        val screen = Session.home()
        val link = "https://ride.example/invite?source=friend&promocode=WELCOME10"
        // The invite link is URL-encoded into the link parameter of a wrapper link and delivered
        // to the running activity; its promo code is WELCOME10.
        Session.last!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://link.ride.example/?link=" + Uri.encode(link))))
        expect(screen, "Promo code applied")
    }

    @Test
    fun j57_aPushInTheBackgroundIsANotificationThatOpensTheApp() {
        val screen = Session.home()
        Session.last!!.pause().stop()
        screen.settle(1500) // the process counts as in the background a moment after its last activity stops
        // The messaging service is created directly and handed a data-only message, as FCM would
        // deliver one.
        val service = Robolectric.buildService(ForusFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("client@fcm.example").addData("title", "Hi").addData("body", "Driver arrived").build())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        // Finds the posted notification by its body text; it is a lambda, so every call reads the
        // current list.
        val posted = { notifications.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TEXT) == "Driver arrived" } }
        assertTrue(waitUntil(10000, screen) { posted() != null })
        assertEquals("Hi", posted()!!.extras.getString(Notification.EXTRA_TITLE))
        // The notification's content intent targets MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted()!!.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun j58_aPushOpensItsChat() {
        val screen = Session.home()
        // The chat_channel_id extra alone opens that channel's chat.
        Session.last!!.newIntent(Intent(app, MainActivity::class.java).putExtra("chat_channel_id", "messaging:support"))
        expect(screen, "messaging:support")
        expect(screen, "No messages yet")
        screen.back()
        assertTrue(gone(screen, "No messages yet"))
    }

    @Test
    fun j59_aForbiddenVersionMustUpdate() {
        // The minimum version 99.0.0 is above the app's, and the store reports an install error.
        admin("MIN_APP_VERSION" to "99.0.0")
        ShadowAppUpdateManagerFactory.store.setInstallErrorCode(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND) // the store fails to answer
        try {
            val (_, screen) = Session.launch()
            val phone = Session.newPhone()
            Session.signUp(screen, phone)
            assertTrue(screen.type(Backend.pinFor("+1$phone")!!))
            expect(screen, "This version is no longer supported. Please update.")
            assertTrue(screen.tap("Update"))
            // With the store failing, Update leaves the blocking message in place.
            expect(screen, "This version is no longer supported. Please update.")
        } finally {
            admin("MIN_APP_VERSION" to "3.0.0")
        }
    }

    @Test
    fun j59_aRecommendedUpdateDownloadsInTheBackgroundAndInstallsFromItsNotification() {
        val store = ShadowAppUpdateManagerFactory.store
        // Version code 99 is offered as a flexible update, and the backend recommends 99.0.0.
        store.setUpdateAvailable(99, AppUpdateType.FLEXIBLE)
        admin("RECOMMENDED_APP_VERSION" to "99.0.0")
        try {
            val screen = Session.home()
            assertTrue(waitUntil(10000, screen) { store.isConfirmationDialogVisible })
            store.userAcceptsUpdate()
            store.downloadStarts()
            screen.settle(500)
            // The download's start shows a toast.
            assertEquals("Download started", ShadowToast.getTextOfLatestToast())
            store.downloadCompletes()
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
            val ready = { notifications.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == "Update downloaded" } }
            assertTrue(waitUntil(10000, screen) { ready() != null })
            // The install waits for the notification's tap.
            assertFalse(store.isInstallSplashScreenVisible)
            // The notification's intent is delivered the way a tap would deliver it.
            Session.last!!.newIntent(shadowOf(ready()!!.contentIntent).savedIntent) // the tap, to the activity on top
            assertTrue(waitUntil(10000, screen) { store.isInstallSplashScreenVisible })
        } finally {
            admin("RECOMMENDED_APP_VERSION" to "3.0.0")
        }
    }

    @Test
    fun j61_theOfflineBannerComesAndGoes() {
        val screen = Session.home()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val online = manager.activeNetworkInfo
        val network = shadowOf(manager)
        // Wi-Fi (1) goes while a cellular network (2) stays: still online
        network.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)); it.onAvailable(ShadowNetwork.newInstance(2)) }
        // Losing network 1 while network 2 stays must not show the banner.
        network.networkCallbacks.toList().forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        screen.settle(1000)
        assertFalse(screen.texts().contains("No internet connection"))
        // There is no active network and the last one is lost, so the app counts as offline.
        network.setActiveNetworkInfo(null)
        network.networkCallbacks.toList().forEach { it.onLost(ShadowNetwork.newInstance(2)) }
        expect(screen, "No internet connection")
        // This restores the info saved at the start, or builds a connected Wi-Fi one if there was
        // none.
        network.setActiveNetworkInfo(online ?: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        network.networkCallbacks.toList().forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertTrue(gone(screen, "No internet connection"))
    }

    /**
     * Launch, sign-up and the right PIN lead to the profile form.
     */
    private fun toWelcome(): Screen {
        val (_, screen) = Session.launch()
        val phone = Session.newPhone()
        Session.signUp(screen, phone)
        assertTrue(screen.type(Backend.pinFor("+1$phone")!!))
        expect(screen, "Welcome")
        return screen
    }
}

/**
 * Polls check and lets the screen settle 200 ms between tries. Checking once more after the
 * deadline counts a condition that came true during the last settle; with millis 0, check runs
 * just once.
 */
internal fun waitUntil(millis: Long, screen: Screen, check: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        if (check()) return true
        screen.settle(200)
    }
    return check()
}

/**
 * True once no text contains text; substrings count too.
 */
internal fun gone(screen: Screen, text: String, millis: Long = 10000) = waitUntil(millis, screen) { screen.texts().none { it.contains(text) } }

/**
 * Counts the log's PIN lines for phone; escaping keeps the "+" in "+1" from acting as a regex
 * quantifier.
 */
internal fun pins(phone: String) = Regex("PIN for ${Regex.escape(phone)}: ").findAll(File("target/backend.log").readText()).count()

/**
 * Counts log lines that start with call and end with "-> 200", so failed calls are left out.
 */
internal fun served(call: String) = File("target/backend.log").readLines().count { it.startsWith(call) && it.endsWith("-> 200") }

/** Changes a setting of the running stand-in (POST /admin/settings). */
internal fun admin(setting: Pair<String, Any>) {
    // Several tests call admin before Session.launch, so the backend is started here first.
    Backend.start()
    val url = java.net.URL(System.getProperty("REST_API_URL", "http://127.0.0.1:8080") + "/admin/settings")
    val connection = url.openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/json")
    // Strings get quoted and other values are written as they print: ("MIN_APP_VERSION" to
    // "99.0.0") sends {"MIN_APP_VERSION": "99.0.0"}, and 25 sends 25.
    val value = setting.second.let { if (it is String) "\"$it\"" else it.toString() }
    connection.outputStream.use { it.write("{\"${setting.first}\": $value}".toByteArray()) }
    // Any answer but 200 fails the test with an IllegalStateException.
    check(connection.responseCode == 200) { "admin/settings answered ${connection.responseCode}" }
    connection.disconnect()
}

/** The permission dialog's answer, delivered as the system delivers it (Activity.dispatchRequestPermissionsResult). */
private fun answer(activity: MainActivity, request: org.robolectric.shadows.ShadowActivity.PermissionsRequest, result: Int) {
    // Every permission in the request gets the same result, in arrays of equal length.
    val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
    // The method is not public and is reached by reflection; the request's own code lets the
    // activity match the answer.
    android.app.Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.javaPrimitiveType, Intent::class.java)
        .apply { isAccessible = true }.invoke(activity, request.requestCode, data)
}

/**
 * Waits up to 15 s for the activity's last request to include permission, then returns that
 * request for answer.
 */
private fun awaitRequest(screen: Screen, activity: MainActivity, permission: String) =
    shadowOf(activity).let { shadow ->
        assertTrue("$permission requested", waitUntil(15000, screen) { shadow.lastRequestedPermission?.requestedPermissions?.contains(permission) == true })
        shadow.lastRequestedPermission!!
    }

/** The on/off state of every toggle on the activity's Compose views. */
private fun toggles(): List<Boolean> {
    // Flattens each semantics tree; only nodes that have a ToggleableState are kept.
    fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
    // Only shown Compose roots of the latest activity count; On maps to true, while Off and
    // Indeterminate map to false.
    return viewTree(Session.last!!.get().window.decorView).filter { it.isShown }.filterIsInstance<ViewRootForTest>()
        .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
        .mapNotNull { it.config.getOrNull(SemanticsProperties.ToggleableState) }
        .map { it == ToggleableState.On }
}
