/*
 * Tracks whether any cellular or Wi-Fi network is up and passes online or offline state to a
 * shared connection monitor taken from Koin, showing or hiding the no-connection alert to match.
 * start registers the network callback and sets the first state from the active network, and stop
 * unregisters it, so the two calls go in pairs. Callback events are not handled on the callback's
 * thread but re-posted through TimeMachine with zero delay before they touch availableNetworks.
 */
package com.quasavio.ee.presentation.activity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.presentation.common.alert.TGAlert
import com.quasavio.ee.presentation.common.alert.TGAlertId
import com.quasavio.ee.presentation.common.alert.TGAlertManager
import com.quasavio.ee.util.TimeMachine

class ConnectionStateMonitor {

    private val connectivityManager: ConnectivityManager =
        App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkCallbacks = NetworkCallbacks()
    /**
     * Transport types added to one request are alternatives, so a network matches if it is either
     * cellular or Wi-Fi.
     */
    private val networkRequest: NetworkRequest =
        NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
    private val monitor: com.quasavio.ee.shared.core.data.network.ConnectionStateMonitor = AppComponent.koin.get()
    /**
     * The matching networks that are up, changed only on the main thread: the app goes offline
     * when the last of them is lost, not when Wi-Fi goes while cellular stays.
     */
    private val availableNetworks = mutableSetOf<Network>()

    fun start() {
        connectivityManager.registerNetworkCallback(networkRequest, networkCallbacks)
        // Sets the state at once, before any callback fires: no active network means offline, and
        // any active network means online.
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo == null) {
            onNegative()
        } else {
            onPositive()
        }
    }

    fun stop() {
        connectivityManager.unregisterNetworkCallback(networkCallbacks)
    }

    private fun onNegative() {
        monitor.onOffline()
        TGAlertManager.show(TGAlert.NoConnection())
    }

    private fun onPositive() {
        monitor.onOnline()
        TGAlertManager.hide(TGAlertId.NO_CONNECTION)
    }

    private inner class NetworkCallbacks : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Runs for every network that comes up, so the alert is hidden again even when another
            // network was already up.
            TimeMachine.sendMessageToTheFuture({ availableNetworks += network; onPositive() }, 0)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            TimeMachine.sendMessageToTheFuture({
                availableNetworks -= network
                // Offline only once the set is empty: with Wi-Fi and cellular both up, losing
                // Wi-Fi leaves one entry and no alert appears.
                if (availableNetworks.isEmpty()) onNegative()
            }, 0)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            TimeMachine.sendMessageToTheFuture({ onNegative() }, 0)
        }
    }
}
