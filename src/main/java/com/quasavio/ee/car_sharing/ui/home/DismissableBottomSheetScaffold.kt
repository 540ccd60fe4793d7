package com.quasavio.ee.car_sharing.ui.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quasavio.ee.car_sharing.ui.extensions.copy

/**
 *
 * @param sheetState A composable state representing the contents of
 * [BottomSheetScaffold.sheetContent].
 *  When [sheetState] changes, [BottomSheetScaffold] temporarily
 * collapses and expands so that the content can physically change.
 *
 * @param onSheetDismissed The callback that is called when the sheet
 * is dismissed by the user using standard, accessible actions.
 *
 * @param getSheetKey A function that maps the [sheetState] to a key that
 * determines the value of the sheet in the bottom sheet.
 * If two states have the same key, they are considered to be equivalent
 * and [BottomSheetScaffold] won't rerender unnecessarily to
 * change the [sheetContent].
 *
 * @param getSheetHeight A function that maps the [sheetState] to a value
 * of type `Dp` to be used as the height of the current bottom sheet.
 * This would usually be equal to the height of the [sheetContent] for
 * the given [sheetState] but may instead be computed using some
 * context-specific formula instead.
 *
 * @param sheetContent A composable that draws the UI of the bottom sheet for
 * the given [sheetState].
 *
 * @param content A composable that draws the UI for the body of the
 * scaffold. This will typically house other interactive GUI elements like
 * buttons, sliders, radio groups, etc.
 */
@Composable
@ExperimentalMaterialApi
fun <T> DismissableBottomSheetScaffold(
    sheetState: T,
    onSheetDismissed: (() -> Unit)?,
    getSheetKey: (T) -> String,
    getSheetHeight: (T) -> Dp,
    sheetContent: @Composable (T) -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    /**
     * System so that when [sheetState] changes, the [BottomSheetScaffold]
     * expands in a fluid manner to reveal the updated contents but the
     * 'path' through which it does so is through a short, temporary
     * collapse.
     */
    val isSwitchingSheets = remember { mutableStateOf(false) }
    val displayedBottomSheetState = remember { mutableStateOf(sheetState) }
    // The confirm lambda is remembered once, so it reads the callback through this state to always
    // call the latest one.
    val onSheetDismissedCaptured = rememberUpdatedState(newValue = onSheetDismissed)
    val bottomSheetState = rememberBottomSheetState(
        initialValue = BottomSheetValue.Expanded,
        confirmStateChange = remember(onSheetDismissedCaptured) {
            {
                // Every sheet value change passes through this check. During a switch, the
                // programmatic collapse and expand are allowed. Otherwise a collapse calls the
                // dismiss callback and is refused, so the sheet stays expanded until the caller
                // supplies a new state, and any other change is refused too.
                if (isSwitchingSheets.value) {
                    isSwitchingSheets.value
                } else if (it == BottomSheetValue.Collapsed) {
                    onSheetDismissedCaptured.value?.invoke()
                    false
                } else {
                    isSwitchingSheets.value
                }
            }
        }
    )
    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = bottomSheetState
    )
    val sheetStateKey = getSheetKey(sheetState)
    // Keyed by the sheet key, so a new state with the same key does not restart the collapse and
    // expand. On first composition the state already matches, so only the flag toggles.
    LaunchedEffect(key1 = sheetStateKey) {
        isSwitchingSheets.value = true
        if (sheetState != displayedBottomSheetState.value) {
            // Content is swapped only while collapsed, so the old content never visibly turns into
            // the new one.
            scaffoldState.bottomSheetState.collapse()
            displayedBottomSheetState.value = sheetState
            scaffoldState.bottomSheetState.expand()
        }
        isSwitchingSheets.value = false
    }
    // With matching keys the latest state is shown at once. During a switch the keys differ, so
    // the old content stays until the collapse finishes.
    if (sheetStateKey == getSheetKey(displayedBottomSheetState.value)) {
        displayedBottomSheetState.value = sheetState
    }

    // Height follows the incoming state, not the displayed one, so it starts animating as soon as
    // a switch begins.
    val sheetHeightDp = animateDpAsState(getSheetHeight(sheetState))
    val radius = 12.dp
    val sheetShape = RoundedCornerShape(topStart = radius, topEnd = radius)
    // Disable momentary user interaction of the sheet if a new one is being swapped in
    // or if the sheet is non-dismissible.
    val sheetGesturesEnabled = !isSwitchingSheets.value && (onSheetDismissed != null)

    return BottomSheetScaffold(
        sheetContent = {
            Column(
                modifier = Modifier.heightIn(
                    max = sheetHeightDp.value
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                sheetContent(displayedBottomSheetState.value)

                // Spacer infills the remaining space in the bottom bar
                Spacer(Modifier.fillMaxSize())
            }
        },
        scaffoldState = scaffoldState,
        sheetGesturesEnabled = sheetGesturesEnabled,
        sheetShape = sheetShape,
        // No peek height: the sheet is hidden entirely when collapsed.
        sheetPeekHeight = 0.dp,
        content = { collapsedInnerPadding ->
            // Adjust the bottom padding to account for the bottom sheet
            content(collapsedInnerPadding.copy(bottom = sheetHeightDp.value))
        }
    )
}
