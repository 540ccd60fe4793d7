/*
 * Renders the scheduled trips screen purely from a ScheduledTripsUiState and holds no state of its
 * own. A scaffold supplies a top bar, whose navigation icon calls onNavigateUp, and a grey content
 * area in which the trip list sits under a centered loading overlay that fades in and out with
 * state.loading. The info bottom sheet and the alert dialog are drawn outside the scaffold, each
 * only while its state field is non-null.
 */
package com.quasavio.ee.trip.ui.scheduled.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.bottomsheet.InfoModalBottomSheet
import com.quasavio.ee.core_ui.components.loading.ForusLogoLoadingOverlay
import com.quasavio.ee.core_ui.dialog.ForusAlertDialog
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsUiState

@Composable
fun ScheduledTripsScreen(
    state: ScheduledTripsUiState,
    onNavigateUp: () -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                title = stringResource(R.string.trip_scheduled_list_screen_title),
                onNavigationIconClick = onNavigateUp,
            )
        },
        containerColor = ZombieGrey100,
    ) { innerPadding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Drawn first so the loading overlay, composed later in the same Box, appears on top
            // of the list.
            ScheduledTripsList(trips = state.items)
            AnimatedVisibility(
                modifier = Modifier.align(Alignment.Center),
                visible = state.loading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ForusLogoLoadingOverlay()
            }
        }
    }

    state.infoSheetState?.let { InfoModalBottomSheet(it) }
    state.alertState?.let { ForusAlertDialog(it) }
}
