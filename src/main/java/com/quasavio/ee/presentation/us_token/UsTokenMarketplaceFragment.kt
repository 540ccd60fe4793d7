/*
 * Hosts the token marketplace screen as Compose content inside a fragment. Each system back press
 * is forwarded through a channel that the composable nav host reads as a flow, and the nav host
 * gets a callback that pops the activity's navigation back stack.
 */
package com.quasavio.ee.presentation.us_token

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope

import com.quasavio.ee.core_ui.fragments.OsBackPressHandler
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.us_token.navigation.MarketplaceNavHost

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class UsTokenMarketplaceFragment : BaseFragment(), OsBackPressHandler {

    /**
     * Created with default capacity, so each send suspends until the nav host's collector takes
     * the event.
     */
    private val onOsBackPressEventChannel = Channel<Unit>()

    companion object {
        fun create(): UsTokenMarketplaceFragment = UsTokenMarketplaceFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.WHITE)
            setContent { ViewContent() }
        }
    }

    /**
     * Always reports the press as handled, leaving what back actually does to the nav host that
     * receives the event.
     */
    override fun onBackPressed(): Boolean {
        lifecycleScope.launch {
            onOsBackPressEventChannel.send(Unit)
        }
        return true
    }

    @Composable
    private fun ViewContent() {
        ForusTheme {
            MarketplaceNavHost(
                onOsBackPressEventChannel.receiveAsFlow(),
                {
                    // If mainActivity or its navController is null, the callback does nothing.
                    mainActivity?.navController?.popBackStack()
                }
            )
        }
    }

}
