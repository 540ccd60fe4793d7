/*
 * Lays out a stateless order-creation form in Compose: an order-type picker, then side-by-side
 * amount and unit-price inputs, with an optional requirements alert. Every displayed value and
 * every callback comes from MarketplaceCreateOrderUiState, so user actions are only reported back,
 * and the screen shows a change only once the caller supplies new state. The two TextFieldUiState
 * objects are the one exception: typed text is written straight into their text holder, and their
 * error flows are collected to show messages under each field. The private helpers share the
 * InputTitle/InputBlock styling, so titles and grey input boxes look the same across all three
 * inputs.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.extensions.getBodyLarge
import com.quasavio.ee.core_ui.extensions.getBodySmall
import com.quasavio.ee.core_ui.extensions.getTitleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.primary400
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.presentation.form.mockTextFieldUiState
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.create_order.MarketplaceCreateOrderUiState
import com.quasavio.ee.us_token.R
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceBottomBar
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceHeader
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceRequirementsAlert
import com.quasavio.ee.us_token.ui.marketplace.components.MarketplaceTopBar

/**
 * Builds the screen from the three state objects, and navigation back is delegated to
 * onNavigateBack. Nothing here keeps its own state, so the same inputs always render the same
 * screen.
 */
@Composable
fun MarketplaceCreateOrderScreen(
    state: MarketplaceCreateOrderUiState,
    amountState: TextFieldUiState,
    priceState: TextFieldUiState,
    onNavigateBack: () -> Unit
) {
    // Inside the content Column, verticalScroll comes before the padding modifiers, so the bar
    // insets and side padding apply to the scrolled content and move with it rather than staying
    // fixed on the viewport.
    Scaffold(
        topBar = {
            MarketplaceTopBar(
                balance = state.balance,
                onBackClick = onNavigateBack
            )
        },
        bottomBar = { MarketplaceBottomBar(state.createButton) },
        containerColor = MaterialTheme.colors.surface,
        content = { contentPadding ->
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(contentPadding)
                    .padding(start = 16.dp, top = 14.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MarketplaceHeader(
                    title = state.title.getStringOrEmpty()
                )

                // The half-width fraction also sets the dropdown item width, because
                // OrderTypeBlock measures its own column and reuses that width for the menu items.
                OrderTypeBlock(
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .fillMaxWidth(fraction = 0.5f),
                    buttonState = state.typeButton,
                    showDropdown = state.showTypeDropdown,
                    onDismissRequest = state.onTypeDismissRequest,
                    onSelected = state.onTypeSelected
                )

                // Titles sit in a row of their own with equal 1f weights matching the input row
                // below, so each title lines up above its field; bottom alignment keeps the titles
                // level with each other.
                Row(
                    modifier = Modifier.padding(top = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Dims to 0.2 alpha together with the amount box in AmountBlock when anyAmount
                    // is set, so the title and the disabled field fade as one.
                    InputTitle(
                        modifier = Modifier
                            .weight(1f)
                            .alpha(if (state.anyAmount) 0.2f else 1f),
                        text = stringResource(CoreUiR.string.marketplace_create_order_amount)
                    )

                    InputTitle(
                        modifier = Modifier.weight(1f),
                        text = stringResource(CoreUiR.string.marketplace_create_order_unit_price)
                    )
                }

                // Top alignment keeps both input boxes level even when only one column shows an
                // error line or the any-amount checkbox below its box.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    AmountBlock(
                        modifier = Modifier.weight(1f),
                        textFieldState = amountState,
                        isAnyAmountVisible = state.isAnyAmountVisible,
                        isAnyAmount = state.anyAmount,
                        onAnyAmountClick = state.onAnyAmountToggle
                    )

                    PriceBlock(
                        modifier = Modifier.weight(1f),
                        textFieldState = priceState,
                        currency = state.currencyCode
                    )
                }
            }
        }
    )

    // The alert is composed after the Scaffold, outside the scrolling column, and only while the
    // state holds a non-null alert.
    state.requirementsAlertState?.also { requirementsAlertState ->
        MarketplaceRequirementsAlert(requirementsAlertState)
    }
}

/**
 * Opening and closing the menu is left entirely to the caller. A click on the enabled button only
 * calls buttonState.onClick, the menu shows only while showDropdown is true, and dismiss and
 * selection are reported through the callbacks without this block changing showDropdown itself.
 */
@Composable
private fun OrderTypeBlock(
    modifier: Modifier = Modifier,
    buttonState: MarketplaceActionButtonUiState,
    showDropdown: Boolean,
    onDismissRequest: () -> Unit,
    onSelected: (MarketplaceOrderType) -> Unit
) {
    val density = LocalDensity.current
    // Starts at 0.dp and is updated after layout, which triggers a recomposition. For example, a
    // column measured at 540 px on a density of 3 gives 180.dp for each menu item.
    var width by remember { mutableStateOf(0.dp) }

    Box(modifier = modifier) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (buttonState.enabled) 1f else 0.2f)
                // The measured width is reused for the dropdown items
                .onGloballyPositioned {
                    with(density) {
                        width = it.size.width.toDp()
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            InputTitle(text = stringResource(CoreUiR.string.marketplace_order_type_title))

            // When the button is disabled, onClick is passed as null, so InputBlock adds no
            // clickable modifier and no ripple, not just the dimmed alpha.
            InputBlock(
                modifier = Modifier.fillMaxWidth(),
                onClick = if (buttonState.enabled) buttonState.onClick else null
            ) {
                Text(
                    text = buttonState.title.getStringOrEmpty(),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.getTitleMedium()
                )
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_down_32),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = primary
                )
            }
        }

        // The menu is anchored to the enclosing Box, so it opens at the type block and not
        // elsewhere on the screen.
        DropdownMenu(
            expanded = showDropdown,
            onDismissRequest = onDismissRequest,
            modifier = Modifier.background(MaterialTheme.colors.surface)
        ) {
            // The menu always lists BUY first and SELL second, with a 16dp gap between them. Each
            // item forwards its fixed enum value to onSelected.
            OrderTypeItem(
                modifier = Modifier.width(width),
                type = MarketplaceOrderType.BUY,
                onClick = { onSelected(MarketplaceOrderType.BUY) }
            )
            Spacer(Modifier.height(16.dp))
            OrderTypeItem(
                modifier = Modifier.width(width),
                type = MarketplaceOrderType.SELL,
                onClick = { onSelected(MarketplaceOrderType.SELL) }
            )
        }
    }
}

/**
 * The when is used as an expression over the enum, so adding another order type will not compile
 * until a branch with its label is added here.
 */
@Composable
private fun OrderTypeItem(
    modifier: Modifier = Modifier,
    type: MarketplaceOrderType,
    onClick: () -> Unit
) {
    // The padding comes after clickable, so the whole padded text area is the touch target.
    Text(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(start = 30.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
        text = when (type) {
            MarketplaceOrderType.BUY -> stringResource(CoreUiR.string.marketplace_order_type_buy)
            MarketplaceOrderType.SELL -> stringResource(CoreUiR.string.marketplace_order_type_sell)
        },
        color = MaterialTheme.colors.primary,
        style = MaterialTheme.typography.getTitleMedium()
    )
}

@Composable
private fun AmountBlock(
    modifier: Modifier = Modifier,
    textFieldState: TextFieldUiState,
    isAnyAmountVisible: Boolean,
    isAnyAmount: Boolean,
    onAnyAmountClick: () -> Unit
) {
    // Collecting the error flow makes this block recompose on each emission; a null error removes
    // the message line completely.
    val error by textFieldState.error.collectAsState()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // No onClick is passed, so the box itself never reacts to taps; only the inner field does,
        // and that field is disabled while any amount is selected.
        InputBlock(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (isAnyAmount) 0.2f else 1f),
            onClick = null
        ) {
            TextField(
                modifier = Modifier.fillMaxWidth(),
                state = textFieldState,
                imeAction = ImeAction.Next,
                enabled = !isAnyAmount
            )
        }

        error?.also {
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = it.getStringOrEmpty(),
                color = MaterialTheme.colors.secondary,
                style = MaterialTheme.typography.getBodySmall()
            )
        }

        // Clipping before clickable keeps the ripple inside the rounded corners. The padding after
        // clickable enlarges the touch area by 15dp on every side of the icon and label.
        if (isAnyAmountVisible) {
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onAnyAmountClick)
                    .padding(all = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checked icon follows isAnyAmount from the caller. Tapping only calls
                // onAnyAmountClick, so the checkbox does not flip until the state changes.
                Icon(
                    painter = if (isAnyAmount) painterResource(CoreUiR.drawable.ic_checkbox_on_24)
                    else painterResource(CoreUiR.drawable.ic_checkbox_off_24),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = primary
                )

                Text(
                    text = stringResource(CoreUiR.string.marketplace_order_any_amount),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.getTitleMedium()
                )
            }
        }
    }
}

/**
 * Unlike the amount field, the price field has no enabled flag and is always editable. It uses
 * ImeAction.Done because it is the last input on the form.
 */
@Composable
private fun PriceBlock(
    modifier: Modifier = Modifier,
    textFieldState: TextFieldUiState,
    currency: String
) {
    val error by textFieldState.error.collectAsState()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The inner Row of InputBlock fills the width on its own. The text field's 1f weight takes
        // whatever room the currency label leaves.
        InputBlock(
            modifier = Modifier
        ) {
            TextField(
                modifier = Modifier
                    .padding(end = 14.dp)
                    .weight(1f),
                state = textFieldState,
                imeAction = ImeAction.Done
            )

            Text(
                modifier = Modifier.padding(end = 8.dp),
                text = currency,
                color = MaterialTheme.colors.primary,
                style = MaterialTheme.typography.getBodyLarge()
            )
        }

        error?.also {
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = it.getStringOrEmpty(),
                color = MaterialTheme.colors.secondary,
                style = MaterialTheme.typography.getBodySmall()
            )
        }
    }
}

/**
 * Combines two sources of truth: the text always comes from state.text, while cursor and selection
 * are kept in a local remembered TextFieldValue.
 */
@Composable
private fun TextField(
    modifier: Modifier = Modifier,
    state: TextFieldUiState,
    imeAction: ImeAction,
    enabled: Boolean = true
) {
    val text by state.text.collectAsState()
    // Remembered once, with the cursor at the end of the starting text. For example, "25" gives
    // TextRange(2), so typing appends after the existing digits.
    var textFieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = text,
                selection = TextRange(text.length)
            )
        )
    }
    // Replacing only the text keeps the local selection and still shows any value written into
    // state.text from outside this field.
    val value = textFieldValue.copy(text = text)

    // On each edit the full value is kept locally to preserve the cursor, and the raw text is
    // written through to the state. No characters are filtered here beyond what the decimal
    // keyboard offers.
    BasicTextField(
        value = value,
        onValueChange = {
            textFieldValue = it
            state.text.value = it.text
        },
        modifier = modifier,
        enabled = enabled,
        textStyle = MaterialTheme.typography.getTitleMedium()
            .copy(color = MaterialTheme.colors.primary),
        keyboardOptions = KeyboardOptions(
            autoCorrect = false,
            keyboardType = KeyboardType.Decimal,
            imeAction = imeAction
        ),
        singleLine = true,
        cursorBrush = SolidColor(primary400)
    )
}

/**
 * Shared title style for all three inputs, in primary colour with the title-medium type scale.
 */
@Composable
private fun InputTitle(
    text: String,
    modifier: Modifier = Modifier
) {
    Text(
        modifier = modifier,
        text = text,
        color = MaterialTheme.colors.primary,
        style = MaterialTheme.typography.getTitleMedium()
    )
}

/**
 * Wraps content in a grey, rounded row at least 52dp tall. It becomes clickable only when onClick
 * is non-null.
 */
@Composable
private fun InputBlock(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The modifier order matters: clip before background and clickable gives both the rounded
        // shape, and the inner padding after clickable keeps the whole box tappable.
        Row(
            modifier = Modifier
                .padding(top = 6.dp)
                .heightIn(min = 52.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(zombieGrey50)
                .then(
                    onClick?.let {
                        // When onClick is null, the empty Modifier leaves the chain unchanged, so
                        // no click handling or ripple is added.
                        Modifier.clickable(onClick = it)
                    } ?: Modifier
                )
                .padding(start = 26.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Renders the screen with fixed sample data. The amount field carries an error and the any-amount
 * checkbox is visible, so both optional lines under that field appear.
 */
@Composable
fun PreviewMarketplaceCreateOrderScreen() {
    // Wrapped in remember so the sample state and its no-op callbacks are built once rather than
    // on every recomposition.
    val state = remember {
        MarketplaceCreateOrderUiState(
            title = "Place an Order".uiTextRaw(),
            balance = "10,000",
            currencyCode = "EUR",
            type = MarketplaceOrderType.BUY,
            createButton = MarketplaceActionButtonUiState(
                title = "Place Buy Order".uiTextRaw(),
                onClick = {}
            ),
            typeButton = MarketplaceActionButtonUiState(
                title = "Buy".uiTextRaw(),
                onClick = {}
            ),
            onAnyAmountToggle = {},
            anyAmount = false,
            isAnyAmountVisible = true,
            showTypeDropdown = false,
            onTypeSelected = {},
            onTypeDismissRequest = {}
        )
    }
    // Builds the field states with mockTextFieldUiState; giving an error string only for the
    // amount shows both the error layout and the no-error layout side by side.
    val amountState = mockTextFieldUiState(text = "25", error = "Insufficient balance")
    val priceState = mockTextFieldUiState(text = "0.32")

    ForusTheme {
        MarketplaceCreateOrderScreen(
            state = state,
            amountState = amountState,
            priceState = priceState,
            onNavigateBack = {}
        )
    }
}
