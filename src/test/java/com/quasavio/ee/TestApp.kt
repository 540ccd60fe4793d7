package com.quasavio.ee

import org.koin.core.context.stopKoin

/**
 * Robolectric's test twin of [App] (found by its name): every test gets a fresh App, so the Koin
 * that the previous test's App started is stopped first.
 */
class TestApp : App() {
    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
