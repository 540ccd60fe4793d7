/*
 * Supplies the shared AppInfo values from Android build and device data: fixed app identifiers,
 * REST endpoints read from BuildConfig, a derived device name and user agent, and the language,
 * which is read again on every access.
 */
package com.quasavio.ee

import android.os.Build
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.util.log.L
import java.util.Locale

object AndroidAppInfo: AppInfo {
  override val appId = "com.quasavio.ee"
  override val appVersion = "3.43.1"

  override val platform = "android"
  override val platformVersion = Build.VERSION.RELEASE

  /**
   * Avoids naming the maker twice when either name already contains the other, ignoring case; for
   * example, MODEL "Pixel 7" with MANUFACTURER "Google" gives "Google Pixel 7".
   */
  override val deviceName =
    when {
      Build.MODEL.contains(Build.MANUFACTURER, true) -> Build.MODEL

      Build.MANUFACTURER.contains(Build.MODEL, true) -> Build.MANUFACTURER

      else -> "${Build.MANUFACTURER} ${Build.MODEL}"
    }

  /**
   * The port is appended only when BuildConfig defines one.
   */
  override val baseUrl =
    if (BuildConfig.REST_API_PORT != null) "${BuildConfig.REST_API_URL}:${BuildConfig.REST_API_PORT}"
    else BuildConfig.REST_API_URL

  override val carSharingBaseUrl = BuildConfig.CAR_SHARING_API_URL

  override val socketApiVersion = "1.2.0"

  override val debug = false

  override val networkLogsEnabled = false

  /**
   * If reading the system property throws, a user agent built from the Build fields is used
   * instead.
   */
  override val userAgent =
    try {
      "RideClient/${appVersion} ${System.getProperty("http.agent")}"
    } catch (e: Throwable) {
      L.error("AppComponent", "unable to retrieve http.agent system property", e)
      "RideClient/${appVersion}; Android API ${Build.VERSION.SDK_INT}; ${Build.MANUFACTURER} ${Build.MODEL}"
    }

  /**
   * This is a getter, so a change of the default locale shows up on the next read.
   */
  override val languageCode: String
    get() = Locale.getDefault().language.lowercase()
}
