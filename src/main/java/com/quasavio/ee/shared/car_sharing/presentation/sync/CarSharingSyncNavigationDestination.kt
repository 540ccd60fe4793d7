/*
 * Lists the navigation targets the sync flow can request; only the external browser target carries
 * data, a URL.
 */
package com.quasavio.ee.shared.car_sharing.presentation.sync

sealed interface CarSharingSyncNavigationDestination {
    data class ExternalBrowser(val url: String) : CarSharingSyncNavigationDestination
    object Intercom : CarSharingSyncNavigationDestination
    object Back : CarSharingSyncNavigationDestination
    object Home : CarSharingSyncNavigationDestination
}
