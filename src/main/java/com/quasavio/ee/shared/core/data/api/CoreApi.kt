/*
 * Declares the core backend calls: fetching app settings for an app, version and platform,
 * optionally with a location, and posting a pong.
 */
package com.quasavio.ee.shared.core.data.api

import com.quasavio.ee.shared.core.data.api.model.AppSettingsDTO

interface CoreApi {
    suspend fun appSettings(
        appId: String,
        appVersion: String,
        platform: String,
        platformVersion: String,
        lat: String? = null,
        lng: String? = null,
    ): AppSettingsDTO

    suspend fun pong(apiVersion: String, body: PongDTO)
}
