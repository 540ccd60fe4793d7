package com.quasavio.ee

import androidx.compose.ui.platform.AndroidUiDispatcher
import com.quasavio.ee.api.socket.ISocketIO
import com.quasavio.ee.api.socket.SocketEvents
import com.quasavio.ee.event.Events
import com.quasavio.ee.event.NotificationCenter
import com.quasavio.ee.manager.SharedPrefsManager
import io.intercom.android.sdk.Intercom
import java.lang.reflect.Modifier
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.koin.core.context.stopKoin

/**
 * Robolectric's test twin of [App] (found by its name): every test gets a fresh App, so the Koin
 * that the previous test's App started is stopped first, and App's lazy singletons (repositories,
 * socket, services: built from that Koin) are made lazy again, as in a new process, with the
 * legacy singletons (preferences, notification centre, socket events and their observers); the
 * previous App's socket is disconnected.
 */
class TestApp : App() {
    override fun onCreate() {
        // Android's runtime gives every process a default handler for uncaught exceptions; the test
        // JVM has none, and Crashlytics' handler (which chains to it) then ends the whole test JVM
        // with exit code 1 on any background thread's exception. Here it is printed, as a JVM does.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in $thread:"); e.printStackTrace() }
        }
        stopKoin()
        resetLazies()
        wakeComposeDispatcher()
        super.onCreate()
    }

    private companion object {
        /**
         * Compose's main dispatcher lives as long as the JVM. When Robolectric clears the main looper
         * at the end of a test while that dispatcher has a run posted, the run is lost and the
         * dispatcher waits for it for ever (no recomposition in later tests); it is woken up here.
         */
        fun wakeComposeDispatcher() {
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            val lock = AndroidUiDispatcher::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(dispatcher)
            synchronized(lock) {
                listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
                    AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(dispatcher, false)
                }
            }
            dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
        }

        /** Each lazy of App with its initializer and its "not yet" value, as first seen (before use). */
        val fresh = mutableMapOf<Any, Pair<Any?, Any?>>()

        fun resetLazies() {
            listOf(SharedPrefsManager::class.java, NotificationCenter::class.java, SocketEvents::class.java).forEach {
                it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            }
            (Events::class.java.getDeclaredField("observers").apply { isAccessible = true }.get(Events) as MutableMap<*, *>).clear()
            Intercom.client().logout() // the support messenger's user too
            // the previous test's socket closes, as its process's end would close it
            (App::class.java.getDeclaredField("socketIO\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>)
                .takeIf { it.isInitialized() }?.let { (it.value as ISocketIO).disconnect() }
            App::class.java.declaredFields
                .filter { Modifier.isStatic(it.modifiers) && Lazy::class.java.isAssignableFrom(it.type) }
                .forEach { field ->
                    val lazy = field.apply { isAccessible = true }.get(null)
                    val initializer = lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
                    val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                    val (first, unset) = fresh.getOrPut(lazy) { initializer.get(lazy) to value.get(lazy) }
                    initializer.set(lazy, first)
                    value.set(lazy, unset)
                }
        }
    }
}
