/*
 * Builds a Koin module that registers one shared AnalyticsSender wired to the two providers the
 * caller passes in.
 */
package com.quasavio.ee.shared.core_analytics.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core_analytics.AnalyticsProvider
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object AnalyticsModule {

    /**
     * The roles are fixed by position, so swapping the two arguments would send Firebase-tagged
     * events to the CleverTap backend.
     */
    fun createModule(
        firebaseProvider: AnalyticsProvider,
        clevertapProvider: AnalyticsProvider
    ): Module {
        return module {
            // With single, Koin reuses the same sender after it is first created. The Logger is
            // resolved from the Koin graph with "Analytics" as its parameter, so a Logger
            // definition must exist there.
            single {
                AnalyticsSender(
                    analyticsFirebase = firebaseProvider,
                    analyticsClevertap = clevertapProvider,
                    log = get<Logger> { parametersOf("Analytics") }
                )
            }
        }
    }

}
