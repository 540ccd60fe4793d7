/*
 * Draws one editable waypoint row of a route editor: an optional remove button, a card holding a
 * position marker, a single-line text field and an optional drag handle, then an optional add
 * button. The text lives in the waypoint's text state flow, and typing or clearing writes straight
 * back to that flow. Focus runs both ways. When the field gains focus it calls makeActive, and
 * when the model later reports active, WaypointItem requests focus for the card if focusAllowed.
 * Pressing the drag handle sets the caller's shared dragAllowedDelegate to true, and releasing it
 * sets it back to false.
 */
package com.quasavio.ee.trip.ui.route

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary400
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.theme.zombieGreyA700
import com.quasavio.ee.core_ui.util.stringOrEmpty
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.feature.location.presentation.trip_route.WaypointUiModel
import com.quasavio.ee.trip.R as TripR

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Subtracting 2 × 8 dp of vertical row padding from 66 dp leaves 50 dp, which is the height of the
 * card's inner row.
 */
val WaypointItemHeight = 66.dp

/**
 * Builds the row and places each button's width as padding when that button is hidden, so the card
 * keeps the same bounds in every row.
 */
@Composable
internal fun WaypointItem(
    waypoint: WaypointUiModel,
    position: WaypointPosition,
    focusAllowed: Boolean,
    dragAllowedDelegate: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    val focusRequester  = remember { FocusRequester() }

    // Keyed only on waypoint.active, so the effect reruns when that flag flips. A change to
    // focusAllowed alone does not rerun it. When the flag flips to false the effect restarts but
    // does nothing.
    LaunchedEffect(waypoint.active) {
        if (waypoint.active && focusAllowed) {
            focusRequester.requestFocus()
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(WaypointItemHeight)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (waypoint.removeBtnVisible) {
            IconButton(
                modifier = Modifier.size(36.dp),
                onClick = waypoint.onRemoveClicked,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_close_24),
                    contentDescription = "remove",
                    tint = MaterialTheme.colors.error,
                )
            }
        }
        // Start padding of 36 dp and end padding of 48 dp equal the hidden IconButton sizes. A row
        // with neither button therefore lines its card up with rows that show both.
        WaypointTextFieldCard(
            model = waypoint,
            position = position,
            dragAllowedDelegate =  dragAllowedDelegate,
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = if (waypoint.removeBtnVisible) 0.dp else 36.dp,
                    end = if (waypoint.addBtnVisible) 0.dp else 48.dp,
                )
                .focusRequester(focusRequester),
        )
        if (waypoint.addBtnVisible) {
            IconButton(
                modifier = Modifier.size(48.dp),
                onClick = waypoint.onAddClicked,
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_plus_filled_full_24),
                    contentDescription = "add",
                    tint = primary400,
                )
            }
        }
    }
}

/**
 * An active model gets a white card with 4 dp elevation. Any other model gets a flat grey card.
 */
@Composable
private fun WaypointTextFieldCard(
    model: WaypointUiModel,
    position: WaypointPosition,
    dragAllowedDelegate: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        backgroundColor = if (model.active) Color.White else zombieGrey50,
        elevation = if (model.active) 4.dp else 0.dp,
    ) {
        Row(
            modifier = Modifier.height(50.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                modifier = Modifier.padding(start = 11.dp),
                painter = painterResource(
                    id = when (position) {
                        WaypointPosition.START -> TripR.drawable.ic_point_start_22
                        WaypointPosition.MIDDLE -> TripR.drawable.ic_point_middle_22
                        WaypointPosition.END -> TripR.drawable.ic_point_end_22
                    }
                ),
                contentDescription = null,
                tint = Color.Unspecified,
            )
            // hasFocus is also true when a child holds focus. The active check stops makeActive
            // from being called again on later focus events once the model is already active.
            WaypointTextField(
                state = model.textFieldState,
                isEnabled = !model.disabled,
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged {
                        if (it.hasFocus && !model.active) {
                            model.makeActive()
                        }
                    },
            )
            // The handle only toggles the shared flag. Whatever owns dragAllowedDelegate decides
            // whether dragging actually starts.
            if (model.reorderVisible) {
                Icon(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(zombieGreyA700)
                        .padding(horizontal = 3.dp)
                        .pointerEventsListener(
                            onPress = {
                                dragAllowedDelegate.value = true
                            },
                            onRelease = {
                                dragAllowedDelegate.value = false
                            }
                        ),
                    painter = painterResource(id = TripR.drawable.ic_move_wp_20),
                    tint = Color.Unspecified,
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * The flow is the source of the text. localValue only keeps selection and composition, and its
 * text is replaced by the flow value on every recomposition, so outside writes such as clearing
 * show up immediately.
 */
@Composable
private fun WaypointTextField(
    state: TextFieldUiState,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val value by state.text.collectAsState()
    // Remembered without a key, so this runs once. It places the cursor at the end, for example
    // "Oslo" gives TextRange(4).
    var localValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }

    val interactionSource = remember { MutableInteractionSource() }
    // Focus tracked here controls only whether the clear icon is shown.
    val isFocused by interactionSource.collectIsFocusedAsState()

    val textStyle = MaterialTheme.typography.titleMedium.copy(color = MaterialTheme.colors.primary)
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        // The 40 dp end padding equals the clear icon's 32 dp size plus its 8 dp end padding.
        // onValueChange keeps the full TextFieldValue locally but pushes only the text to the
        // flow.
        BasicTextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 4.dp + 32.dp + 4.dp),  //space for clear button
            value = localValue.copy(text = value),
            onValueChange = {
                localValue = it
                state.text.value = it.text
            },
            enabled = isEnabled,
            textStyle = textStyle,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                autoCorrect = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
            ),
            singleLine = true,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(primary400),
        )
        (state.placeholder?.takeIf { value.isBlank() })?.let { placeholder ->
            Text(
                modifier = Modifier.padding(start = 8.dp),
                text = placeholder.stringOrEmpty,
                style = textStyle,
            )
        }
        // The icon is shown only while the text is non-blank and the field is focused. The
        // clickable area covers the full 32 dp, and the inner 4 dp padding draws a 24 dp glyph.
        // Clicking writes "" to the flow, and the field picks that up through value.
        if (value.isNotBlank() && isFocused) {
            Icon(
                painter = painterResource(id = R.drawable.ic_close_24),
                contentDescription = "clear",
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 8.dp)
                    .size(32.dp)
                    .clickable { state.text.value = "" }
                    .padding(4.dp),
                tint = primary400,
            )
        }
    }
}

/**
 * Keyed on Unit, so the loop starts once per node and keeps the callbacks captured at that time.
 * It reads events forever and acts only on Press and Release, ignoring other types. It does not
 * consume events, so other pointer handlers still receive them.
 */
private fun Modifier.pointerEventsListener(
    onPress: () -> Unit,
    onRelease: () -> Unit,
): Modifier {
    return pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                when (event.type) {
                    PointerEventType.Press -> onPress()
                    PointerEventType.Release -> onRelease()
                }
            }
        }
    }
}

/**
 * Builds a model with empty text, a placeholder and no-op callbacks, and passes a remembered local
 * boolean state as the drag flag.
 */
@ForusPreview
@Composable
private fun WaypointItemPreview() {
    val model = remember {
        WaypointUiModel(
            id = 1,
            textFieldState = TextFieldUiState(
                label = null,
                placeholder = "Where to?".uiTextRaw(),
                text = MutableStateFlow("").cMutableStateFlow(),
                error = MutableStateFlow(null).cStateFlow(),
            ),
            onRemoveClicked = { },
            onAddClicked = { },
            makeActive = { },
        )
    }
    ForusTheme {
        Surface {
            val dragManager = remember { mutableStateOf(false) }
            WaypointItem(
                waypoint = model,
                position = WaypointPosition.START,
                focusAllowed = true,
                dragAllowedDelegate = dragManager
            )
        }
    }
}
