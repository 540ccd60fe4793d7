/*
 * Renders a ride category picker from one CategoriesUiState: an optional comment widget, then a
 * shadowed grey panel holding an optional header, a horizontal row of category cards (or
 * placeholder tiles while the request button is loading) and a footer. CategoriesBlock reads each
 * field of the state and hands it to a private composable, and user actions go back out through
 * the lambdas stored in that state. CategoriesList scrolls so that the selected card sits in the
 * middle of the screen whenever the selection moves to another id. Each card animates its car
 * image and badge from its selected flag and relative position.
 */
package com.quasavio.ee.trip.ui.categories

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.theme.zombieGrey50
import com.quasavio.ee.core_ui.util.getDrawableResId
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiState
import com.quasavio.ee.shared.trip.presentation.categories.CategoryUiState
import com.quasavio.ee.shared.trip.presentation.categories.PriceButtonsUiState
import com.quasavio.ee.shared.trip.presentation.categories.RequestButtonUiState
import com.quasavio.ee.trip.ui.comment.CommentWidget

import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Number of placeholder tiles SkeletonList draws. They only fill space and carry no data.
 */
private const val SkeletonItemsCount = 5

/**
 * Top-level entry point. Nothing is remembered here, so every change to state, comment or
 * onCommentClick recomposes straight down into the children.
 */
@Composable
fun CategoriesBlock(
    modifier: Modifier = Modifier,
    state: CategoriesUiState,
    comment: String?,
    onCommentClick: () -> Unit
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(4.dp))

        // The comment widget depends on priceButtons, not on comment. When priceButtons is null, a
        // non-null comment is not shown at all.
        if (state.priceButtons != null)
            CommentWidget(
                comment = comment,
                onClick = onCommentClick,
                maxLines = 2
            )

        // shadow comes before background, so the 6 dp shadow is drawn around the grey panel. The
        // 12 dp top padding applies to the header, the list and the footer together.
        Column(
            Modifier
                .fillMaxWidth()
                .shadow(6.dp)
                .background(zombieGrey50)
                .padding(top = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The header is drawn if either text is present. DealHeader then checks each one for
            // null on its own.
            if (state.title != null || state.description != null)
                DealHeader(state.title, state.description)

            // The request button's loading flag swaps the real list for the skeleton. Swapping
            // removes CategoriesList from composition, so its scroll state is lost. When loading
            // ends, the list starts again at index 0 and its effect runs again to scroll to the
            // selected card.
            if (state.requestButton.loading)
                SkeletonList()
            else
                CategoriesList(state.categories)

            // Every footer input comes straight from the state, including the payment method click
            // handler.
            CategoriesFooter(
                requestButtonState = state.requestButton,
                paymentMethod = state.paymentMethod,
                priceButtons = state.priceButtons,
                onPaymentMethodClick = state.onPaymentMethodClick
            )
        }
    }
}

/**
 * Centred title and half-transparent description, both in the primary colour. A null UiText skips
 * that line only, so the padding is kept even if both are null. That cannot happen, because
 * CategoriesBlock checks for it first.
 */
@Composable
private fun DealHeader(title: UiText?, description: UiText?) {
    Column(
        Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (title != null)
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = title.getStringOrEmpty(),
                color = primary,
                style = TypographyMaterial3.titleMedium3.copy(fontWeight = FontWeight.Bold),
                textAlign = TextAlign.Center
            )

        if (description != null)
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(0.5f),
                text = description.getStringOrEmpty(),
                color = primary,
                style = TypographyMaterial3.titleSmall,
                textAlign = TextAlign.Center
            )
    }
}

/**
 * Scrollable row of category cards that keeps the selected card centred on screen.
 */
@Composable
private fun CategoriesList(list: List<CategoryUiState>) {
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    val density = LocalDensity.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp

    // Scroll offset that places a selected (110 dp wide) item in the middle of the screen
    val target = remember(density, screenWidthDp) {
        // Worked example on a 360 dp wide screen at density 2: (720 − 220) / 2 − 24 = 226 px. The
        // 12 dp subtracted is the LazyRow content padding. Because of it, the item's start lands
        // at 24 + 226 = 250 px, which is exactly (720 − 220) / 2. The 110 dp must stay equal to
        // the selected width in Category.
        with(density) {
            ((screenWidthDp.dp.toPx() - 110.dp.toPx()) / 2 - 12.dp.toPx()).roundToInt()
        }
    }

    // Used only as the effect key. Keying on the id means price or ETA updates do not restart the
    // scroll; only moving the selection to another id, or from none to one, does.
    val selectedCategory = list.firstOrNull { it.selected }

    LaunchedEffect(selectedCategory?.id) {
        // Launched in the remembered composition scope rather than in the effect's own coroutine,
        // so a key change does not cancel this launch through the effect. A later scroll on the
        // same lazyListState still takes over the running one.
        coroutineScope.launch {
            // This uses the list captured when the effect started. If nothing is selected, the
            // index is −1 and no scroll happens.
            val index = list.indexOfFirst { it.selected }
            if (index >= 0)
                // A negative offset places the item target pixels to the right of the viewport
                // start instead of flush with it.
                lazyListState.animateScrollToItem(index, -target)
        }
    }

    // Items are keyed by id, so each card keeps its animation state when the list changes order.
    // Ids must be unique, or the lazy list rejects the keys.
    LazyRow(
        state = lazyListState,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        content = {
            items(list, key = { it.id }) { category ->
                Category(category)
            }
        }
    )
}

/**
 * Uses the same spacing and padding as the real list, so the row keeps its shape when the list
 * replaces it. Each tile is a 100 × 100 dp white rounded box.
 */
@Composable
private fun SkeletonList() {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        content = {
            items(SkeletonItemsCount) {
                Spacer(
                    Modifier
                        .height(100.dp)
                        .width(100.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                )
            }
        }
    )
}

/**
 * A card with a fixed height of 100 dp. Selection swaps the background and content colours and
 * raises the minimum width from 90 to 110 dp. A non-requestable card dims its upper block and
 * title to half alpha, but its prices stay at full opacity and the card stays clickable.
 */
@Composable
fun Category(state: CategoryUiState) {
    val background = if (state.selected) primary else Color.White
    val contentColor = if (state.selected) Color.White else primary

    val disabledModifier = if (!state.requestable) Modifier.alpha(0.5f) else Modifier

    // Only a minimum width: long titles or prices can make the card wider, and then the centring
    // calculation in CategoriesList no longer matches exactly.
    val width = if (state.selected) 110.dp else 90.dp

    // clip comes before background and clickable, so both the fill and the click ripple keep the
    // 12 dp rounded corners. The clip also cuts off a car image that is scaled past the card's
    // edges.
    Column(
        Modifier
            .height(100.dp)
            .widthIn(min = width)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .clickable(onClick = state.onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CategoryUpperBlock(
            Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 2.dp)
                .weight(1f)
                .then(disabledModifier),
            state
        )

        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .then(disabledModifier),
            text = state.title,
            color = contentColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall
                .copy(fontWeight = FontWeight.Medium, lineHeight = 14.4.sp)
        )
        Row(
            modifier = Modifier.padding(start = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Copied to a local so the nullable property smart-casts to a non-null String for the
            // Text below.
            val oldPrice = state.oldPrice
            if (oldPrice != null)
                // The old price is shown struck through and half transparent, to the left of the
                // current price. Both have a minimum height of 28 dp, so the row height does not
                // depend on whether the old price is there.
                Text(
                    modifier = Modifier
                        .heightIn(min = 28.dp)
                        .padding(start = 4.dp)
                        .alpha(0.5f),
                    text = oldPrice,
                    color = contentColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                        .copy(textDecoration = TextDecoration.LineThrough)
                        .copy(fontWeight = FontWeight.Bold)
                )

            Text(
                modifier = Modifier
                    .heightIn(min = 28.dp)
                    .padding(horizontal = 4.dp),
                text = state.price,
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
                    .copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}

/**
 * Layers, in drawing order: the car image, the ETA label at bottom-left, and the badge at
 * top-right. Later layers draw over earlier ones.
 */
@Composable
private fun CategoryUpperBlock(modifier: Modifier = Modifier, state: CategoryUiState) {
    val background = if (state.selected) primary else Color.White
    val contentColor = if (state.selected) Color.White else primary

    Box(modifier, contentAlignment = Alignment.TopStart) {
        // The image name is resolved to a drawable id. If that gives null, the car is left out,
        // but the ETA and badge are still drawn.
        val carImage = state.image.getDrawableResId()
        if (carImage != null) {
            val width = if (state.selected) 110.dp else 90.dp

            // Slides the car 20 dp toward its side over 400 ms. For example, a change from LEFT to
            // CENTER animates the offset from −20 dp to 0 dp. The offset moves only the drawing,
            // not the layout.
            val carOffset by
                animateDpAsState(
                    targetValue = when (state.relativePosition) {
                        CategoryUiState.RelativePosition.LEFT -> -20.dp
                        CategoryUiState.RelativePosition.CENTER -> 0.dp
                        CategoryUiState.RelativePosition.RIGHT -> 20.dp
                    },
                    tween(400, 0, FastOutSlowInEasing),
                    label = "carOffsetAnimation"
                )

            // Unselected cars are scaled up more than selected ones. At 90 dp × 1.25 ≈ 112.5 dp
            // drawn width versus 110 dp × 1.09 ≈ 119.9 dp, the selected car still looks a little
            // larger.
            val carScale by animateFloatAsState(
                targetValue = if (state.selected) 1.09f else 1.25f,
                animationSpec = tween(400, 0, FastOutSlowInEasing),
                label = "carScaleAnimation"
            )

            // The alignment follows the same side as the offset, so a LEFT car is both aligned to
            // the start and pushed a further 20 dp left.
            val alignment = when (state.relativePosition) {
                CategoryUiState.RelativePosition.LEFT -> Alignment.CenterStart
                CategoryUiState.RelativePosition.CENTER -> Alignment.Center
                CategoryUiState.RelativePosition.RIGHT -> Alignment.CenterEnd
            }

            Image(
                painter = painterResource(carImage),
                contentDescription = null,
                modifier = Modifier
                    .width(width)
                    .align(alignment)
                    .padding(top = 4.dp, bottom = 2.dp)
                    .scale(carScale)
                    .offset(x = carOffset),
                contentScale = ContentScale.FillWidth
            )
        }

        // Only the top-end corner is rounded, and the fill matches the card background. This makes
        // the label look like a tab cut into the image it overlaps.
        val eta = state.eta
        if (eta != null)
            Text(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .background(
                        background,
                        RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 8.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 0.dp
                        )
                    )
                    .padding(start = 8.dp, top = 2.dp, end = 4.dp, bottom = 2.dp),
                text = eta.getStringOrEmpty(),
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall
                    .copy(
                        fontSize = 10.sp,
                        lineHeight = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
            )

        // The badge is optional and resolved in the same way as the car image. Its size animates
        // from 20 to 24 dp on selection. Because of the 4 dp inner padding added after the circle,
        // the drawn icon is 12 or 16 dp.
        val badge = state.badge?.getDrawableResId()
        if (badge != null) {
            val badgeSize by animateDpAsState(
                targetValue = if (state.selected) 24.dp else 20.dp,
                tween(400, 0, FastOutSlowInEasing),
                label = "badgeSizeAnimation"
            )

            Icon(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 6.dp, end = 6.dp)
                    .size(badgeSize)
                    .background(secondary, CircleShape)
                    .padding((4).dp),
                painter = painterResource(badge),
                contentDescription = null,
                tint = Color.White
            )
        }
    }
}

/**
 * Builds a fixed sample state and renders the block inside ForusTheme. Every callback does
 * nothing.
 */
@Composable
fun CategoriesBlockPreview() {

    // A base category that is reused through copy. The first copy keeps id 1 and the others set
    // ids 2 to 4, so the LazyRow keys stay unique.
    val category = remember {
        CategoryUiState(
            id = 1L,
            title = "Standard",
            price = "6.9€",
            priceRaw = 6.9F,
            currency = Currency.forCode("EUR"),
            eta = "3 min".uiTextRaw(),
            image = "img_category_car_standard",
            badge = null,
            selected = false,
            requestable = true,
            isDeal = false,
            isDelivery = false,
            relativePosition = CategoryUiState.RelativePosition.CENTER,
            onClick = { }
        )
    }

    // Card 2 is selected, so the list scrolls to centre it. Cards 3 and 4 are not requestable, so
    // they appear dimmed. priceButtons is non-null, so the comment widget is drawn even though
    // comment is null.
    val state = remember {
        CategoriesUiState(
            title = "Make a Deal!".uiTextRaw(),
            description = "Offer your price and wait for drivers to respond.".uiTextRaw(),
            categories = listOf(
                category.copy(
                    oldPrice = "8.0€",
                    price = "6.9€",
                    eta = "3-5 min".uiTextRaw(),
                    badge = "ic_teddy_bear_24",
                    relativePosition = CategoryUiState.RelativePosition.LEFT
                ),
                category.copy(
                    id = 2L,
                    title = "Sample Cab",
                    oldPrice = "1800.0€",
                    price = "150.0€",
                    eta = "5 min".uiTextRaw(),
                    badge = "ic_heart_24",
                    selected = true
                ),
                category.copy(
                    id = 3L,
                    title = "Lite",
                    price = "-",
                    eta = "8 min".uiTextRaw(),
                    requestable = false,
                    relativePosition = CategoryUiState.RelativePosition.RIGHT
                ),
                category.copy(
                    id = 4L,
                    title = "Deal",
                    price = "7.2€",
                    eta = "8 min".uiTextRaw(),
                    requestable = false,
                    relativePosition = CategoryUiState.RelativePosition.RIGHT
                )
            ),
            requestButton = RequestButtonUiState("Get Sample Cab".uiTextRaw(), true, false, onClick = { }),
            paymentMethod = PaymentMethodUiModel(
                "1",
                "Cash".uiTextRaw(),
                null,
                "ic_cash_16",
                true,
                false,
                {},
                PaymentMethod(PaymentMethodType.Cash(1, "", ""), "Cash", true)
            ),
            priceButtons = PriceButtonsUiState(
                onMinusClick = { },
                onPlusClick = { }
            )
        )
    }

    // The theme wraps the block so that colours and typography come from ForusTheme rather than
    // defaults.
    ForusTheme {
        CategoriesBlock(
            state = state,
            comment = null,
            onCommentClick = { }
        )
    }
}
