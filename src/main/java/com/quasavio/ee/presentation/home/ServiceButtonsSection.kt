/*
 * Shows a horizontal row of service buttons over a map, hosted in a ComposeView inside a
 * FrameLayout, and fades the row out while the user drags the map and back in after a delay once
 * the map is idle. The owner must call createCompositions before anything is drawn and
 * disposeCompositions to tear it down. The view methods and the composition share three Compose
 * states: the service list, a flag for showing buttons, and the private fade flag that only the
 * delayed runnable sets to true. ServiceButton draws one card with shimmer while loading, a column
 * layout for several services or a row layout when there is exactly one, plus an optional badge.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.labelMedium
import com.quasavio.ee.core_ui.theme.ZombieGrey200
import com.quasavio.ee.core_ui.theme.ZombieGrey600
import com.quasavio.ee.core_ui.util.shimmerBackground
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core_services.domain.model.Service
import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.home.presentation.HomeServiceType

/**
 * View wrapper that lets non-Compose code drive the service buttons through mutable state and map
 * callbacks.
 */
class ServiceButtonsSection @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context) {
    companion object {
        /**
         * ServiceButton repeats BUTTON_HEIGHT and BUTTON_CARD_HEIGHT as literal 98.dp and 86.dp,
         * so the constants and those literals need to change together.
         */
        const val BUTTON_HEIGHT = 98
        const val BUTTON_CARD_HEIGHT = 86 //dp
        const val TOP_MARGIN = 2//dp
        const val BOTTOM_MARGIN = 4//dp
        const val HORIZONTAL_MARGIN = 8 //dp
        /**
         * Recomputed with getDp on every read because it is a getter, not a stored value.
         */
        private val BUTTON_CARD_HEIGHT_DP: Int get() = BUTTON_CARD_HEIGHT.toFloat().getDp()
        private val ICON_VERTICAL_PADDING: Int get() = 1.toFloat().getDp() //dp
        /**
         * Card height plus icon padding on both sides; for example, if getDp scaled by 3, this is
         * 258 + 3 * 2 = 264.
         */
        val MIN_HEIGHT: Int get() = BUTTON_CARD_HEIGHT_DP + ICON_VERTICAL_PADDING * 2
        val BOTTOM_MARGIN_DP: Int get() = BOTTOM_MARGIN.toFloat().getDp()
    }


    /**
     * Written by the owner and read inside the composition, so assigning a new list recomposes the
     * row.
     */
    val services = mutableStateOf<List<ServiceItemUiState>>(emptyList())
    /**
     * When false, the padded row stays in place but holds no buttons.
     */
    val isButtonsVisible = mutableStateOf(true)
    /**
     * The lambda reads isVisible only when it runs, so declaring isVisible below it is fine.
     */
    private val buttonsFadeInDelayAction = Runnable {
        isVisible.value = true
    }
    /**
     * Starts false, so the row stays hidden until the first onMapIdle delay has elapsed.
     */
    private val isVisible = mutableStateOf(false)

    @Composable
    private fun ComposeContent() {
        ForusTheme {
            // remember returns the same MutableState object, and reading it through the delegate
            // subscribes this scope to its changes.
            val visible by remember { isVisible }
            val buttonsVisible by remember { isButtonsVisible }
            // Keyed on the state holder itself, which never changes, so this is the same state
            // object on every recomposition.
            val serviceItems by remember(services) { services }
            // Exactly one service switches to long texts and the row layout; zero or two or more
            // use the short texts.
            val isLongService = serviceItems.size == 1
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Horizontal margin first, then the top and bottom margins, all taken from the
                // companion constants.
                Row(
                    modifier = Modifier
                        .padding(horizontal = HORIZONTAL_MARGIN.dp, vertical = 0.dp)
                        .padding(start = 0.dp, top = TOP_MARGIN.dp, end = 0.dp, bottom = BOTTOM_MARGIN.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    if (buttonsVisible) {
                        serviceItems.forEach { serviceItemUiState ->
                            val onClick = serviceItemUiState.onClick
                            // A key with no matching drawable yields null, and ServiceButtonIcon
                            // then draws no image.
                            val icon = getDrawableResId(serviceItemUiState.iconKey)
                            val name = (
                                    if (isLongService)
                                        serviceItemUiState.nameLong
                                    else
                                        serviceItemUiState.nameShort
                                    ).getStringOrEmpty()
                            // A null badge text skips the badge entirely in ServiceButton.
                            val badge = (
                                    if (isLongService)
                                        serviceItemUiState.badgeLong
                                    else
                                        serviceItemUiState.badgeShort
                                    )?.getStringOrEmpty()
                            val isDimmed = serviceItemUiState.isLoading
                            // weight(1f) gives equal widths, so three buttons split the row after
                            // two 4dp gaps.
                            ServiceButton(
                                onClicked = onClick,
                                icon = icon,
                                title = name,
                                badge = badge,
                                isLoading = isDimmed,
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
     * Each call adds another ComposeView, so it is meant to be paired with disposeCompositions.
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
                // Disposing before removal releases the composition held by that view.
                it.disposeComposition()
                removeView(it)
            }
        }
    }

    /**
     * Only gesture drags hide the row; programmatic camera moves leave it as it is.
     */
    fun onMapStartedMoving(byGesture: Boolean) {
        if (byGesture) {
            // Cancels a fade-in queued by an earlier onMapIdle so it cannot reshow the buttons
            // mid-drag.
            TimeMachine.cancelMessage(buttonsFadeInDelayAction)
            isVisible.value = false
        }
    }

    fun onMapIdle() {
        // Reuses the delay defined in AddressContainerView so the buttons return on the same
        // timing as that view's suggestions.
        TimeMachine.resendMessageToTheFuture(
            buttonsFadeInDelayAction,
            AddressContainerView.SLIDE_SUGGESTIONS_AFTER_MAP_DRAGGING_ACTION_DELAY
        )
    }

}

/**
 * Draws one service card inside a taller box so the badge can sit above the card's top edge.
 */
@Composable
fun ServiceButton(
    onClicked: () -> Unit,
    icon: Int?,
    title: String,
    badge: String?,
    isLong: Boolean,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(20.dp)
    Box(
        modifier = modifier.height(98.dp),
    ) {
        // Bottom-aligning an 86dp card in a 98dp box leaves a 12dp strip at the top for the badge
        // to overhang.
        Card(
            modifier = Modifier
                .height(86.dp)
                .align(Alignment.BottomCenter),
            shape = shape,
            onClick = onClicked,
            backgroundColor = Color.White,
            elevation = 0.dp,
        ) {
            // Loading items get a grey gradient shimmer over the white background; otherwise the
            // modifier adds nothing.
            val shimmingModifier = if (isLoading) {
                Modifier.shimmerBackground(
                    listOf(ZombieGrey600, ZombieGrey200, ZombieGrey600),
                )
            } else {
                Modifier
            }
            // The white fill uses the card shape so its corners match the card's rounded corners.
            val columnModifier = Modifier
                .fillMaxSize()
                .background(Color.White, shape)
                .then(shimmingModifier)
            // The long layout comes from the caller, which sets it only when there is exactly one
            // service.
            if (isLong) {
                ServiceButtonContentLong(columnModifier, icon, title)
            } else {
                ServiceButtonContentShort(columnModifier, icon, title)
            }
        }

        if (badge != null) {
            // Drawn after the card, so it paints on top of it at the top-right corner.
            ServiceButtonBadge(Modifier.align(Alignment.TopEnd), text = badge)
        }
    }
}

/**
 * Icon stacked over a single-line title, centred in the card.
 */
@Composable
private fun ServiceButtonContentShort(
    modifier: Modifier,
    icon: Int?,
    title: String,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        ServiceButtonIcon(icon)
        // Long titles are cut to one line with an ellipsis to fit narrow buttons.
        Text(
            modifier = Modifier
                .padding(top = 4.dp),
            text = title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Icon and title side by side, used when one button spans the full row.
 */
@Composable
private fun ServiceButtonContentLong(
    modifier: Modifier,
    icon: Int?,
    title: String,
) {
    // The gap between icon and text is 4dp spacing plus the text's 6dp start padding, 10dp in
    // total.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier,
    ) {
        ServiceButtonIcon(icon)
        Text(
            text = title,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier
                .padding(start = 6.dp),
        )
    }
}

/**
 * Draws nothing for a null icon, so the title alone fills the card.
 */
@Composable
private fun ServiceButtonIcon(icon: Int?) {
    if (icon != null) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier
                .size(50.dp),
            contentScale = ContentScale.FillHeight
        )
    }
}

@Composable
private fun ServiceButtonBadge(
    modifier: Modifier,
    text: String
) {
    // Percent corners in the order topStart, topEnd, bottomEnd, bottomStart leave the bottom-end
    // corner square and round the other three.
    Box(
        modifier = modifier
            .heightIn(min = 24.dp)
            .clip(RoundedCornerShape(50, 50, 0, 50))
            .background(MaterialTheme.colors.secondary)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Sample list for the previews: one car-sharing item and two copies changed to scooters and
 * delivery.
 */
private fun mockState(): List<ServiceItemUiState> {
    val itemState = ServiceItemUiState(
        type = HomeServiceType.CarSharing,
        nameShort = "Car sharing".uiTextRaw(),
        nameLong = "Car sharing long".uiTextRaw(),
        badgeShort = "New!".uiTextRaw(),
        badgeLong = null,
        iconKey = "ic_car_sharing",
        isLoading = false,
        isNew = false,
        data = Service(
            type = ServiceType.CarSharing,
            nameShortKey = "",
            nameLongKey = "",
            badgeShortKey = null,
            badgeLongKey = null,
            iconKey = "ic_car_sharing",
            externalUrl = null,
            isIntegrationEnabled = false,
        ),
        onClick = {},
    )
    // The other entries reuse the first one's service data and click handler
    return listOf(
        itemState,
        itemState.copy(
            type = HomeServiceType.Scooters,
            nameShort = "Scooters".uiTextRaw(),
            nameLong = "Take a scooter".uiTextRaw(),
            badgeShort = null,
            iconKey = "ic_scooters",
        ),
        itemState.copy(
            type = HomeServiceType.Delivery,
            nameShort = "Delivery".uiTextRaw(),
            nameLong = "Delivery something".uiTextRaw(),
            badgeShort = null,
            iconKey = "ic_delivery",
        ),
    )
}

/**
 * Preview of three buttons with short texts; only the first item has a badge.
 */
@VerticalPreview
@Composable
private fun ServiceButtonsShortPreview() {
    val state = remember { mockState() }
    // Fixed to false, so only the short-text branches below run.
    val isLong = false
    ForusTheme {
        Row(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .padding(top = 2.dp, bottom = 4.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            state.forEach {
                ServiceButton(
                    onClicked = it.onClick,
                    icon = it.iconKey.getDrawableResId(),
                    title = if (isLong) it.nameLong.getStringOrEmpty() else it.nameShort.getStringOrEmpty(),
                    badge = if (isLong) it.badgeLong?.getStringOrEmpty() else it.badgeShort?.getStringOrEmpty(),
                    isLong = isLong,
                    isLoading = it.isLoading,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Preview of the single full-width button with long texts; badgeLong is null, so no badge shows.
 */
@VerticalPreview
@Composable
private fun ServiceButtonsLongPreview() {
    // Uses only the first sample item, matching the single-service case.
    val state = remember { mockState().first() }
    val isLong = true
    ForusTheme {
        Row(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .padding(top = 2.dp, bottom = 4.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            ServiceButton(
                onClicked = state.onClick,
                icon = state.iconKey.getDrawableResId(),
                title = if (isLong) state.nameLong.getStringOrEmpty() else state.nameShort.getStringOrEmpty(),
                badge = if (isLong) state.badgeLong?.getStringOrEmpty() else state.badgeShort?.getStringOrEmpty(),
                isLong = isLong,
                isLoading = state.isLoading,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
