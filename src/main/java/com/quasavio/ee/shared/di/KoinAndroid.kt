/*
 * Android bindings for the shared platform module: settings are stored in SharedPreferences taken
 * from the container, and token storage is built on those settings.
 */
package com.quasavio.ee.shared.di

import android.content.SharedPreferences
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import com.quasavio.ee.shared.core.data.repository.TokenStorageImpl
import com.quasavio.ee.shared.core.domain.repository.TokenStorage
import org.koin.core.module.Module
import org.koin.dsl.module

val platformModule: Module = module {
    // SharedPreferences must be bound by another module in the same container. The `true` argument
    // makes writes use commit() instead of apply().
    single<Settings> { SharedPreferencesSettings(get<SharedPreferences>(), true) }
    single<TokenStorage> { TokenStorageImpl(get()) }
}
