/*
 * Builds the backend's REST and socket URIs from one base address taken from the build
 * configuration.
 */
package com.quasavio.ee.data.network

import android.net.Uri

import com.quasavio.ee.BuildConfig

object ApiEndpoint {
  /**
   * The port is appended as ":port" only when REST_API_PORT is non-null; a null port leaves the
   * host part unchanged.
   */
  private val baseUrl = "${BuildConfig.REST_API_URL}${BuildConfig.REST_API_PORT?.let { ":$it" } ?: ""}"

  // --- Sync client --- //
  fun unratedTrips(): Uri = Uri.parse("$baseUrl/api/client/sync")

  // --- Favourite drivers --- //
  fun favoriteDrivers(): Uri = Uri.parse("$baseUrl/api/v2/client/favorite-drivers")

  // --- Driver search --- //
  fun searchDrivers(): Uri = Uri.parse("$baseUrl/api/v2/drivers/search")

  // --- Driver booking --- //
  fun bookDriver(): Uri = Uri.parse("$baseUrl/api/v2/driver/book")

  // --- Current trips --- //
  fun currentTasks(): Uri = Uri.parse("$baseUrl/api/v3/clients/me/tasks/active")

  // --- Sessions --- //
  fun createTaskSession(): Uri = Uri.parse("$baseUrl/api/v4/tasks/session")

  // --- Task --- //
  fun cancelTask(id: String): Uri = Uri.parse("$baseUrl/api/v3/tasks/$id/cancel")

  // --- Notice --- //
  fun sendTaskNotice(): Uri = socketClientAction("send_notice")

  private fun socketClientAction(action: String): Uri {
    val uri = Uri.parse("$baseUrl/api/socket/client/$action").buildUpon()
    // Every socket action gets this fixed version, so sendTaskNotice yields
    // .../api/socket/client/send_notice?apiVersion=1.2.0.
    uri.appendQueryParameter("apiVersion", "1.2.0")
    return uri.build()
  }

}
