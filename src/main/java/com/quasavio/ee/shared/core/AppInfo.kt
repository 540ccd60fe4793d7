/*
 * Declares the app, device and server details other code reads, plus debug and network-logging
 * switches.
 */
package com.quasavio.ee.shared.core

interface AppInfo {
    val appId: String
    val appVersion: String
    val deviceName: String
    val platform: String
    val platformVersion: String
    val languageCode: String
    val userAgent: String
    val baseUrl: String
    val carSharingBaseUrl: String
    val socketApiVersion: String
    val debug: Boolean
    val networkLogsEnabled: Boolean
}
