package com.quasavio.ee.feature.trip.scheduled

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.trip.ui.scheduled.navigation.ScheduledTripsGraphRoutePattern
import com.quasavio.ee.trip.ui.scheduled.navigation.scheduledTripsGraph
import kotlinx.coroutines.flow.emptyFlow

/**
 * Hosts the scheduled-trips graph (date and time, route, create trip, trips list) in its own
 * NavHost. Leaving the graph pops this fragment.
 */
class ScheduledTripsGraphFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.WHITE)
        setContent {
            ForusTheme {
                val graphNavController = rememberNavController()
                NavHost(
                    navController = graphNavController,
                    startDestination = ScheduledTripsGraphRoutePattern
                ) {
                    // onBackPressed stays false here, so MainActivity hands system back to the
                    // NavHost's own back handler, and pops this fragment once the graph is at its
                    // first screen. No separate back events are sent.
                    scheduledTripsGraph(
                        navController = graphNavController,
                        onOsBackPressFlow = emptyFlow(),
                        onNavigateUp = { navController?.popBackStack() }
                    )
                }
            }
        }
    }

    companion object {
        fun create() = ScheduledTripsGraphFragment()
    }
}
