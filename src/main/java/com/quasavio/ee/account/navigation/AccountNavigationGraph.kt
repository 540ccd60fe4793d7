/*
 * Builds a nested "account" navigation graph whose only registered destination is the
 * communication preferences screen, plus an extension that navigates to that graph. The screen
 * gets its view model from Koin, collects its state flow, and picks between an onboarding screen
 * and the regular preferences screen from that state. System back presses come in as a Flow and
 * are forwarded to onNavigateUp only while onboarding is not active.
 */
package com.quasavio.ee.account.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.quasavio.ee.account.ui.communication_preferences.CommunicationPreferencesOnboardingScreen
import com.quasavio.ee.account.ui.communication_preferences.CommunicationPreferencesScreen
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesViewModel
import kotlinx.coroutines.flow.Flow
import org.koin.androidx.compose.koinViewModel

const val AccountGraphRoutePattern = "account"
private const val CommunicationPreferencesRoutePattern = "communicationPreferences"

fun NavController.navigateToAccountGraph(navOptions: NavOptions? = null) =
    this.navigate(AccountGraphRoutePattern, navOptions)

fun NavGraphBuilder.accountGraph(
    navController: NavController,
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit,
) {
    // The start destination must be a route declared inside this block, and the communication
    // preferences route is the only one, so navigating to "account" lands on it.
    navigation(startDestination = CommunicationPreferencesRoutePattern, route = AccountGraphRoutePattern) {
        communicationPreferencesScreen(onOsBackPressFlow, onNavigateUp)
    }
}

private fun NavController.navigateToCommunicationPreferences() {
    navigate(route = CommunicationPreferencesRoutePattern)
}

private fun NavGraphBuilder.communicationPreferencesScreen(onOsBackPressFlow: Flow<Unit>, onNavigateUp: () -> Unit) {
    composable(CommunicationPreferencesRoutePattern) {
        val communicationPreferencesViewModel: CommunicationPreferencesViewModel = koinViewModel()
        val communicationPreferencesUiState = communicationPreferencesViewModel.stateFlow.collectAsState()

        // System back navigates up only when the onboarding flow is not active
        LaunchedEffect(Unit) {
            // The effect is keyed on Unit, so collection starts once per entry into the
            // composition, and each emission reads the current state value rather than the value
            // present at launch.
            onOsBackPressFlow.collect {
                if (!communicationPreferencesUiState.value.isOnboarding) {
                    onNavigateUp()
                }
            }
        }

        // The onboarding screen shows only while onboardingState is non-null and the completion
        // alert flag is false. Once that flag is set, the regular screen renders with the full
        // state, and the !! below relies on this null check.
        if (communicationPreferencesUiState.value.onboardingState != null &&
            !communicationPreferencesUiState.value.showOnboardingCompletedAlert
        ) {
            CommunicationPreferencesOnboardingScreen(
                communicationPreferencesUiState.value.onboardingState!!,
            )
        } else {
            CommunicationPreferencesScreen(
                communicationPreferencesUiState.value,
                onNavigateUp,
            )
        }
    }
}
