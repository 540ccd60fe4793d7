/*
 * Lists where the home screen can navigate to; only ExternalBrowser carries data, namely the URL
 * to open.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

sealed interface CarSharingHomeNavigationDestination {
    data object Back : CarSharingHomeNavigationDestination

    data class ExternalBrowser(val url: String) : CarSharingHomeNavigationDestination

    data object SignUp : CarSharingHomeNavigationDestination

    data object Sync : CarSharingHomeNavigationDestination
}
