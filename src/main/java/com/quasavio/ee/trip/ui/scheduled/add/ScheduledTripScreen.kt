/*
 * Renders the screen for booking a scheduled trip from a single CreateScheduledTripUiState: a top
 * row with back navigation and the selected payment method, then a white card with the chosen date
 * and time, the category with its price, and a confirm button. All displayed data and all actions
 * come from the state object; the screen itself keeps only one local flag, whether the
 * payment-methods bottom sheet is open. Each action taken in the sheet (picking a method, opening
 * a method's option menu, adding a credit card) first awaits the sheet's hide animation, then
 * clears the flag, then forwards the action. The card shows a price skeleton while the category is
 * null and a spinner in the button while the button is disabled.
 */
package com.quasavio.ee.trip.ui.scheduled.add

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.components.button.ForusButtonDefaults
import com.quasavio.ee.core_ui.components.progress.IndeterminateCircularProgressIndicator
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey100
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.payment.presentation.PaymentMethodsModalBottomSheet
import com.quasavio.ee.payment.presentation.components.PaymentMethodButtonOld
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.payment.presentation.PaymentMethodsUiState
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripButtonState
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripCategory
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripUiState
import com.quasavio.ee.trip.R
import kotlinx.coroutines.launch

@Composable
fun ScheduledTripScreen(
    state: CreateScheduledTripUiState,
    onNavigateUp: () -> Unit,
    onNavigateToAddCreditCard: () -> Unit,
) {
    // Needed because sheetState.hide() suspends; the scope is tied to this composable, so pending
    // hides are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Held with remember, so the sheet starts closed again whenever this composition is recreated.
    var displayPaymentMethodsModal by remember { mutableStateOf(false) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top bar
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ForusTopAppBar(
                modifier = Modifier.weight(1f),
                navigationIcon = CoreUiR.drawable.ic_back_42,
                onNavigationIconClick = onNavigateUp,
            )

            // The payment button is drawn only when a selected item exists; while the list is
            // loading it stays visible but disabled, so the sheet cannot be opened mid-load.
            state.paymentMethods.selectedItem?.let {
                PaymentMethodButtonOld(
                    state = it,
                    modifier = Modifier.padding(end = 8.dp),
                    enabled = !state.paymentMethods.isLoading,
                    onClick = { displayPaymentMethodsModal = true },
                )
            }
        }

        // Takes the leftover height of the column, pushing the card toward the bottom when the
        // parent gives a bounded height.
        Spacer(modifier = Modifier.weight(1f))

        ScheduledTripCard(state = state)
    }

    // The sheet and its state exist only while the flag is true, so each opening starts from a
    // fresh sheet state.
    if (displayPaymentMethodsModal) {
        // Skipping the partial state makes the sheet open fully expanded in one step.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        PaymentMethodsModalBottomSheet(
            sheetState = sheetState,
            items = state.paymentMethods.items,
            addCreditCardAllowed = state.paymentMethods.isAddCreditCardAllowed,
            credits = state.paymentMethods.credits,
            onClick = { pm ->
                scope.launch {
                    // Awaiting hide before clearing the flag lets the sheet animate out; clearing
                    // first would remove it from composition at once.
                    sheetState.hide()
                    displayPaymentMethodsModal = false
                    // Selection is not changed here; the handler on the state is expected to
                    // update it, and the new selected item arrives through the next state.
                    state.paymentMethods.onItemClick(pm)
                }
            },
            onOptionMenuClick = { pm ->
                scope.launch {
                    sheetState.hide()
                    displayPaymentMethodsModal = false
                    // The option-menu action belongs to the clicked item itself, not to the
                    // state's shared handlers.
                    pm.onOptionMenuClick()
                }
            },
            onAddCreditCardClick = {
                scope.launch {
                    sheetState.hide()
                    displayPaymentMethodsModal = false
                    onNavigateToAddCreditCard()
                }
            },
            onDismissRequest = { displayPaymentMethodsModal = false },
        )
    }
}

@Composable
fun ScheduledTripCard(state: CreateScheduledTripUiState) {
    // A null category means the price is not known yet; Content then shows a skeleton instead.
    val category = state.category

    // Only the top corners are rounded, so the card reads as a sheet attached to the bottom edge.
    Column(
        modifier = Modifier
            .pointerInput(Unit) {}
            .background(
                color = Color.White,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            )
            .padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 30.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Title
        ScheduledTripTitle(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .clickable(onClick = state.onDateTimeClick),
            dateTime = state.dateTimeTitle.getStringOrEmpty(),
        )

        // Content
        Content(category = category)

        // Button
        Button(
            state = state.buttonState,
            backgroundColor = primary,
            textColor = zombieGrey50,
        )
    }
}

/**
 * The caller's modifier is applied before the padding, so in the card the clickable area also
 * covers the 8dp and 4dp padding around the icon and text.
 */
@Composable
fun ScheduledTripTitle(
    modifier: Modifier = Modifier,
    dateTime: String,
) {
    Row(
        modifier = modifier
            .padding(
                horizontal = 8.dp,
                vertical = 4.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Purely decorative, so it has no content description; accessibility reads only the date
        // text.
        Icon(
            painter = painterResource(id = CoreUiR.drawable.ic_clock_16),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = secondary,
        )

        Text(
            text = dateTime,
            color = primary,
            style = TypographyMaterial3.titleMedium,
        )
    }
}

/**
 * Shows the category image on the left and either the price block or its placeholder on the right.
 */
@Composable
private fun Content(category: CreateScheduledTripCategory?) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = 18.dp,
                    vertical = 25.dp,
                ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sch_category),
                contentDescription = null,
                modifier = Modifier.size(
                    width = 78.dp,
                    height = 32.dp,
                ),
            )

            // The weighted spacer absorbs the spare row width, which pushes the price block to the
            // row's end.
            Spacer(Modifier.weight(1f))

            if (category != null) {
                Price(
                    title = category.title,
                    price = category.price,
                )
            } else {
                // Shown while the category is null so the row keeps a similar shape until the
                // price arrives.
                PriceSkeleton()
            }
        }
    }
}

/**
 * Title above price, both right-aligned to sit flush with the row's end.
 */
@Composable
private fun Price(
    title: String,
    price: String,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End,
    ) {
        // The explicit line height overrides the one from titleMedium, keeping the title line
        // compact.
        Text(
            text = title,
            color = primary,
            lineHeight = 16.sp,
            style = TypographyMaterial3.titleMedium,
        )

        // The price uses a larger 20sp size and the secondary color to stand out from the title.
        Text(
            text = price,
            color = secondary,
            fontSize = 20.sp,
            style = TypographyMaterial3.titleMedium,
        )
    }
}

@Composable
private fun PriceSkeleton() {
    // The two bars need 11 + 8 + 16 = 35dp, so the 42dp minimum keeps the skeleton at least as
    // tall as the minimum, limiting the jump when Price replaces it.
    Column(
        modifier = Modifier.heightIn(min = 42.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.End,
    ) {
        // Half-alpha bars in the same colors as the title and price text they stand in for.
        Spacer(
            modifier = Modifier
                .size(
                    width = 83.dp,
                    height = 11.dp,
                )
                .background(
                    color = primary.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(2.dp),
                ),
        )

        Spacer(
            modifier = Modifier
                .size(
                    width = 38.dp,
                    height = 16.dp,
                )
                .background(
                    color = secondary.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(2.dp),
                ),
        )
    }
}

/**
 * The button's enabled flag also acts as a loading flag: disabled means a spinner replaces the
 * text.
 */
@Composable
private fun Button(
    state: CreateScheduledTripButtonState,
    backgroundColor: Color,
    textColor: Color,
) {
    // Padding is fixed at 10dp vertically so the two-line label and the 30dp spinner fit the same
    // button.
    ForusButton(
        onClick = state.onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = state.enabled,
        colors = ForusButtonDefaults.buttonColors(
            backgroundColor = backgroundColor,
        ),
        contentPadding = PaddingValues(
            horizontal = ForusButtonDefaults.BUTTON_HORIZONTAL_PADDING,
            vertical = 10.dp,
        ),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both lines resolve their text through getStringOrEmpty, so an unresolvable title or
            // subtitle shows as blank rather than failing.
            if (state.enabled) {
                Text(
                    text = state.title.getStringOrEmpty(),
                    color = textColor,
                    style = TypographyMaterial3.labelLarge,
                )

                Text(
                    text = state.subtitle.getStringOrEmpty(),
                    color = textColor,
                    style = TypographyMaterial3.labelSmall,
                )
            } else {
                // White so the spinner stays visible on the button's primary background.
                IndeterminateCircularProgressIndicator(
                    modifier = Modifier.size(30.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}

/**
 * Rendered at several font scales to check that the title, price and two-line button text still
 * fit.
 */
@PreviewFontScale
@Composable
private fun ScheduledTripScreenPreview() {
    // Sample state with a loaded category and an enabled button, so the preview shows the final
    // layout rather than the skeleton or spinner.
    val state = CreateScheduledTripUiState(
        paymentMethods = PaymentMethodsUiState(
            items = listOf(
                PaymentMethodUiModel(
                    id = "cc",
                    name = "\u20224683".uiTextRaw(),
                    description = null,
                    iconKey = "ic_credit_card_16",
                    selected = false,
                    hasOptionMenu = false,
                    onOptionMenuClick = {},
                    data = PaymentMethod(
                        type = PaymentMethodType.Cash(
                            id = 1,
                            flag = "",
                            filter = "",
                        ),
                        title = "",
                        selected = false,
                    ),
                ),
            ),
        ),
        dateTimeTitle = "Today at 17:05".uiTextRaw(),
        category = CreateScheduledTripCategory(
            title = "Economy",
            price = "5.9\u20ac",
        ),
        buttonState = CreateScheduledTripButtonState(
            title = "Confirm Booking".uiTextRaw(),
            subtitle = "17:05, Thu 1. Feb".uiTextRaw(),
            enabled = true,
        ),
    )

    // The theme wrapper is needed so the shared typography and colors resolve as they do in the
    // app.
    ForusTheme {
        // The grey surface stands in for whatever lies behind the screen, making the white card's
        // rounded top visible.
        Surface(color = zombieGrey100) {
            // All callbacks are no-ops, so only the sheet flag can change; tapping the payment
            // button, if one is shown, still opens the sheet.
            ScheduledTripScreen(
                state = state,
                onNavigateUp = {},
                onNavigateToAddCreditCard = {},
            )
        }
    }
}
