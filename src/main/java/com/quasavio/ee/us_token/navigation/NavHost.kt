/*
 * Hosts marketplace navigation in Compose, with a remembered controller starting at the
 * "marketplace" route, and passes the controller, back-press flow and navigate-up callback to
 * marketplaceGraph.
 */
package com.quasavio.ee.us_token.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.Flow

@Composable
fun MarketplaceNavHost(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit
) {
    val navController = rememberNavController()

    NavHost(navController = navController, startDestination = "marketplace") {
        marketplaceGraph(navController, onOsBackPressFlow, onNavigateUp)
    }
}
