package com.quasavio.ee

import com.quasavio.ee.manager.SharedPrefsManager
import java.lang.reflect.Modifier
import org.koin.core.context.stopKoin

/**
 * Robolectric's test twin of [App] (found by its name): every test gets a fresh App, so the Koin
 * that the previous test's App started is stopped first, and App's lazy singletons (the legacy
 * services, built on that Koin and its signed-in HTTP client) are built again.
 */
class TestApp : App() {
    override fun onCreate() {
        stopKoin()
        resetLazies()
        super.onCreate()
    }

    private companion object {
        /** Each lazy's initializer, kept from before its first use (a lazy drops it once built). */
        val initializers = mutableMapOf<Any, Any>()

        fun resetLazies() {
            val unset = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
            App::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && Lazy::class.java.isAssignableFrom(it.type) }.forEach { f ->
                val lazy = f.apply { isAccessible = true }.get(null) ?: return@forEach
                val initializer = lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
                initializer.get(lazy)?.let { initializers.putIfAbsent(lazy, it) }
                initializers[lazy]?.let {
                    initializer.set(lazy, it)
                    lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, unset)
                }
            }
            SharedPrefsManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        }
    }
}
