package com.quasavio.ee.presentation.home

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.children
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.presentation.address.AddressContainerView
import com.quasavio.ee.shared.home.presentation.ServiceItemUiState
import com.quasavio.ee.util.TimeMachine
import com.quasavio.ee.util.getDp

class ServiceButtonsSection @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {
    companion object {
        const val BUTTON_HEIGHT = 98
        const val BUTTON_CARD_HEIGHT = 86 //dp
        const val TOP_MARGIN = 2//dp
        const val BOTTOM_MARGIN = 4//dp
        const val HORIZONTAL_MARGIN = 8 //dp
        /**
         * Getters run getDp on every read instead of caching one value.
         */
        private val BUTTON_CARD_HEIGHT_DP: Int get() = BUTTON_CARD_HEIGHT.toFloat().getDp()
        private val ICON_VERTICAL_PADDING: Int get() = 1.toFloat().getDp() //dp
        /**
         * Card height plus one padding unit above and below. If getDp maps 1 to 2, this is 172 + 2
         * * 2 = 176.
         */
        val MIN_HEIGHT: Int get() = BUTTON_CARD_HEIGHT_DP + ICON_VERTICAL_PADDING * 2
        val BOTTOM_MARGIN_DP: Int get() = BOTTOM_MARGIN.toFloat().getDp()
    }


    val services = mutableStateOf<List<ServiceItemUiState>>(emptyList())
    val isButtonsVisible = mutableStateOf(true)
    /**
     * Reads isVisible only when run, after construction, so its later declaration is fine.
     */
    private val buttonsFadeInDelayAction = Runnable {
        isVisible.value = true
    }
    /**
     * Starts false, so nothing shows until the first delayed fade-in runs.
     */
    private val isVisible = mutableStateOf(false)

    @Composable
    private fun ComposeContent() {
        ForusTheme {
            val visible by remember { isVisible }
            val buttonsVisible by remember { isButtonsVisible }
            val serviceItems by remember(services) { services }
            // A single service gets the whole row, so it uses the long name and badge.
            val isLongService = serviceItems.size == 1
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Row(
                    modifier = Modifier
                        .padding(horizontal = HORIZONTAL_MARGIN.dp, vertical = 0.dp)
                        .padding(start = 0.dp, top = TOP_MARGIN.dp, end = 0.dp, bottom = BOTTOM_MARGIN.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // When false, the row stays in place with its margins but shows no buttons.
                    if (buttonsVisible) {
                        serviceItems.forEach { serviceItemUiState ->
                            val onClick = serviceItemUiState.onClick
                            val icon = getDrawableResId(serviceItemUiState.iconKey)
                            val name = (
                                    if (isLongService)
                                        serviceItemUiState.nameLong
                                    else
                                        serviceItemUiState.nameShort
                                    ).getStringOrEmpty()
                            val badge = (
                                    if (isLongService)
                                        serviceItemUiState.badgeLong
                                    else
                                        serviceItemUiState.badgeShort
                                    )?.getStringOrEmpty()
                            // Loading services stay in the row, only dimmed.
                            val isDimmed = serviceItemUiState.isLoading
                            ServiceButton(
                                onClick = onClick,
                                iconResId = icon,
                                text = name,
                                badge = badge,
                                isDimmed = isDimmed,
                                isLong = isLongService,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call adds another ComposeView, and disposeCompositions removes all of them.
     */
    fun createCompositions() {
        val composeView = ComposeView(context)
        addView(composeView)
        composeView.setContent {
            ComposeContent()
        }
    }

    fun disposeCompositions() {
        if (childCount > 0) {
            // Copy first so removing views does not skip children during iteration
            children.filterIsInstance<ComposeView>().toList().forEach {
                it.disposeComposition()
                removeView(it)
            }
        }
    }

    /**
     * Only gesture-driven moves hide the buttons, and the pending fade-in is cancelled so they
     * stay hidden during the drag.
     */
    fun onMapStartedMoving(byGesture: Boolean) {
        if (byGesture) {
            TimeMachine.cancelMessage(buttonsFadeInDelayAction)
            isVisible.value = false
        }
    }

    /**
     * Brings the buttons back after the same delay AddressContainerView uses for suggestions after
     * map dragging.
     */
    fun onMapIdle() {
        TimeMachine.resendMessageToTheFuture(
            buttonsFadeInDelayAction,
            AddressContainerView.SLIDE_SUGGESTIONS_AFTER_MAP_DRAGGING_ACTION_DELAY
        )
    }

}
