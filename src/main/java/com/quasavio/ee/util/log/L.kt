package com.quasavio.ee.util.log

import android.util.Log
import java.util.Locale

/**
 * Static logging facade for app-side code (Java and Kotlin). Each line goes to logcat and to the
 * session log file kept by FileLog, which support feedback attaches.
 */
object L {

    /**
     * With args the message is a String.format pattern; without them it is logged as given, so a
     * literal "%" in a built string stays safe.
     */
    @JvmStatic
    fun d(tag: String, message: String?, vararg args: Any?) {
        log(Log.DEBUG, tag, format(message, args), null)
    }

    @JvmStatic
    fun info(tag: String, message: String?) {
        log(Log.INFO, tag, message.orEmpty(), null)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String?, throwable: Throwable? = null) {
        log(Log.ERROR, tag, message.orEmpty(), throwable)
    }

    @JvmStatic
    fun printStackTrace(tag: String, throwable: Throwable?) {
        log(Log.ERROR, tag, throwable?.toString().orEmpty(), throwable)
    }

    internal fun format(message: String?, args: Array<out Any?>): String {
        val text = message.orEmpty()
        if (args.isEmpty()) return text
        return try {
            String.format(Locale.US, text, *args)
        } catch (e: Exception) {
            // A pattern that does not match its arguments is logged raw with the arguments after it.
            text + " " + args.joinToString(prefix = "[", postfix = "]")
        }
    }

    private fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        val text = if (throwable != null) message + "\n" + Log.getStackTraceString(throwable) else message
        Log.println(priority, tag, text)
        FileLog.write(LEVELS.getOrElse(priority) { '?' }, tag, message, throwable)
    }

    private val LEVELS = mapOf(
        Log.VERBOSE to 'V', Log.DEBUG to 'D', Log.INFO to 'I', Log.WARN to 'W', Log.ERROR to 'E', Log.ASSERT to 'A',
    )
}
