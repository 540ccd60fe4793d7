/*
 * Keeps one process-wide display size and density read from Android resources, and converts dp
 * values to pixels with that density. Until init runs, the size stays 0x0 and the density stays
 * 1.0, so screenWidth, screenHeight, isPortrait, dp and dpf return those defaults. init takes the
 * WindowManager display size and replaces each axis with the configuration size (dp times density)
 * when the two differ. The object also reports the default locale's language and runs a one-shot
 * vibration.
 */
package com.quasavio.ee.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.WindowManager
import com.quasavio.ee.util.log.L
import java.util.Locale
import kotlin.math.roundToInt

object Device {
    /**
     * One shared Point that display.getSize fills in place and that init then adjusts; it is never
     * reset, so a failed init keeps the last values.
     */
    private val displaySize: Point
    /**
     * With the default 1.0, dp(10f) returns 10 until init reads the real density.
     */
    private var density = 1.0f

    init {
        displaySize = Point()
    }

    /**
     * Can be called again, for example with a new Configuration after a change; a null
     * configuration falls back to the one in resources, and any exception is only logged.
     */
    fun init(
        context: Context, newConfiguration: Configuration?
    ) {
        try {
            density = context.resources.displayMetrics.density
            val config = newConfiguration ?: context.resources.configuration
            val dm = DisplayMetrics()
            val wm = context.getSystemService(
                Context.WINDOW_SERVICE
            ) as? WindowManager
            val display = wm?.defaultDisplay
            if (display != null) {
                display.getMetrics(dm)
                display.getSize(displaySize)
            }
            // The configuration size wins when it differs noticeably from the display size
            var configDisplaySize: Int
            // A value of 0 means the width is undefined and is skipped; for example 360 dp at
            // density 2.75 gives ceil(990.0) = 990, and a display x of 1080 differs by 90, so x
            // becomes 990.
            if (config.screenWidthDp != 0) {
                configDisplaySize = Math.ceil(
                    (config.screenWidthDp * density).toDouble()
                ).roundToInt()
                // A difference of 3 px or less keeps the display's own value.
                if (Math.abs(displaySize.x - configDisplaySize) > 3) {
                    displaySize.x = configDisplaySize
                }
            }
            if (config.screenHeightDp != 0) {
                configDisplaySize = Math.ceil(
                    (config.screenHeightDp * density).toDouble()
                ).roundToInt()
                if (Math.abs(displaySize.y - configDisplaySize) > 3) {
                    displaySize.y = configDisplaySize
                }
            }
            L.d(
                "Device",
                "display size = [x:%s|y:%s] %sx%s",
                displaySize.x,
                displaySize.y,
                dm.xdpi,
                dm.ydpi,
            )
        } catch (e: Exception) {
            L.printStackTrace("UIUtils", e)
        }
    }

    fun languageCode(): String {
        return Locale.getDefault().language
    }

    fun screenWidth(): Int {
        return displaySize.x
    }

    fun screenHeight(): Int {
        return displaySize.y
    }

    /**
     * A square size, or the 0x0 size before init, counts as not portrait.
     */
    val isPortrait: Boolean
        get() = displaySize.x < displaySize.y

    /**
     * Rounds up: at density 2.75, 1.5 gives 4.125 and returns 5; a negative value rounds toward
     * zero, so -1.5 gives -4.
     */
    fun dp(value: Float): Int {
        return if (value == 0f) {
            0
        } else Math.ceil((density * value).toDouble()).roundToInt()
    }

    fun dpf(value: Float): Float {
        return if (value == 0f) {
            0f
        } else {
            density * value
        }
    }

    /**
     * On API 26 and above this uses a one-shot effect at default amplitude; if no Vibrator service
     * is found, nothing happens.
     */
    fun vibrate(context: Context, milliseconds: Long) {
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val effect =
                VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE)
            v?.vibrate(effect)
        } else {
            v?.vibrate(milliseconds)
        }
    }
}
