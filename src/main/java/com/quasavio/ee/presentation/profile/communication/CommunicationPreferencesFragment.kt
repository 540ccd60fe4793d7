/*
 * Puts a Compose account navigation graph inside a fragment. The fragment turns OS back presses
 * into events on a channel, and the Compose graph reads them as a flow. When the graph asks to
 * navigate up, the fragment pops the main activity's nav controller.
 */
package com.quasavio.ee.presentation.profile.communication

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.account.navigation.AccountNavHost
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.BaseFragment
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class CommunicationPreferencesFragment : BaseFragment() {

    companion object {
        fun create() = CommunicationPreferencesFragment()
    }

    /**
     * With the default capacity this channel is a rendezvous, so each send waits until a collector
     * takes the event.
     */
    private val onOsBackPressEventChannel = Channel<Unit>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // The composition is disposed when the fragment's view tree lifecycle is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )

            setBackgroundColor(Color.WHITE)

            setContent { ViewContent() }
        }
    }

    /**
     * Always returns true to consume the press, leaving the decision on what back does to
     * AccountNavHost.
     */
    override fun onBackPressed(): Boolean {
        lifecycleScope.launch { onOsBackPressEventChannel.send(Unit) }

        return true
    }

    @Composable
    private fun ViewContent() {
        ForusTheme {
            // If mainActivity or its navController is null, navigating up does nothing.
            AccountNavHost(
                onOsBackPressFlow = onOsBackPressEventChannel.receiveAsFlow(),
                onNavigateUp = { mainActivity?.navController?.popBackStack() }
            )
        }
    }
}
