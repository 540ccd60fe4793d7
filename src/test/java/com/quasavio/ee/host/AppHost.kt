package com.quasavio.ee.host

import android.app.Activity
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's host here: starts the manifest's LAUNCHER activity under Robolectric, prints the
 * window's visible texts, writes a PNG of it, then takes lines from standard input as a person's
 * touches (tap <text>, touch <x> <y>, drag <x1> <y1> <x2> <y2>, field [n], type <text>, back, allow/deny a permission request, at <lat> <lng> for the
 * device's GPS fix, wait <text> while time passes, shot <file>) and shows
 * the screen again after each, with the PINs the backend stand-in "sent" by SMS. An activity the app
 * starts shows in its place until it finishes, and an intent to another app is printed ([Activities]).
 * Started by the README's start command through [main]; JUnit only drives the sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no LAUNCHER activity")
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup()
        val screen = Screen { Activities.top(controller.get()) }
        val png = File(System.getProperty("host.png", "target/screen.png"))
        var smsShown = 0
        var settingsOpen = false // the app sent the person to its page in the system's settings
        fun show() {
            screen.settle()
            val opens = Activities.follow(controller.get()) { screen.settle() }
            settingsOpen = settingsOpen || opens.any { it.action == android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS && it.data?.schemeSpecificPart == app.packageName }
            println("---- screen ----")
            screen.texts().forEach { println("  $it") }
            println("---- (${screen.shot(png)}) ----")
            opens.forEach { println("opens ${Activities.describe(it)}") }
            // the phone's SMS: the PINs the backend stand-in "sent"
            Backend.pins().drop(smsShown).forEach { println("SMS: $it"); smsShown++ }
            screen.permissionRequest()?.let { println("asks for ${it.joinToString()}: allow or deny") }
            if (settingsOpen) println("the app's settings page: allow or deny its permissions")
        }
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            val (cmd, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            if (cmd == "tap" && Activities.press(arg)) { show(); continue } // a web page's button
            when (cmd) {
                "tap" -> if (!screen.tap(arg)) println("no \"$arg\" to tap")
                "field" -> if (!screen.tapField(arg.toIntOrNull() ?: 0)) println("no field to tap")
                "type" -> if (!screen.type(arg)) println("no field to type into")
                "touch" -> arg.split(" ").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 2 }
                    ?.let { (x, y) -> screen.touch(x, y) } ?: println("touch <x> <y>")
                "drag" -> arg.split(" ").mapNotNull { it.toIntOrNull() }.takeIf { it.size == 4 }
                    ?.let { (x1, y1, x2, y2) -> screen.drag(x1, y1, x2, y2) } ?: println("drag <x1> <y1> <x2> <y2>")
                "back" -> screen.back()
                "allow", "deny" -> if (settingsOpen) {
                    // on the app's settings page the person switches its permissions (location "all the time" among them) and comes back
                    if (cmd == "allow") shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
                    settingsOpen = false
                    controller.pause().resume()
                } else if (!screen.answerPermissions(cmd == "allow")) println("no permission request")
                "at" -> arg.split(" ").mapNotNull { it.toDoubleOrNull() }.takeIf { it.size == 2 }
                    ?.let { (lat, lng) -> Session.locate(lat, lng) } ?: println("at <latitude> <longitude>")
                "wait" -> if (!screen.waitFor(arg, 120000)) println("no \"$arg\" within two minutes")
                "shot" -> println("wrote ${screen.shot(File(arg))}")
                "" -> {}
                else -> println("commands: tap <text>, touch <x> <y>, drag <x1> <y1> <x2> <y2>, field [n], type <text>, back, allow, deny, at <lat> <lng>, wait <text>, shot <file>")
            }
            show()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            // windows where the system puts them: a dialog at its size and gravity (Robolectric's default puts each at 0,0)
            System.setProperty("robolectric.windowManager.useRequestedSize", "true")
            Backend.start()
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
