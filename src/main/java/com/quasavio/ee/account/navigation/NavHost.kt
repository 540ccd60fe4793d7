/*
 * Hosts the account graph in its own remembered NavController, starting at the account route, and
 * passes the back-press flow and up callback through unchanged.
 */
package com.quasavio.ee.account.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.Flow

@Composable
fun AccountNavHost(onOsBackPressFlow: Flow<Unit>, onNavigateUp: () -> Unit) {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = AccountGraphRoutePattern) {
        accountGraph(navController, onOsBackPressFlow, onNavigateUp)
    }
}
