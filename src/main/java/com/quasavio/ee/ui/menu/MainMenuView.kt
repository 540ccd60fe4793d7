/*
 * Builds a fixed-width, scrollable side menu in Jetpack Compose and shows each block only when its
 * inputs allow it. Data flows one way: MainMenuView takes nullable strings, flags and click
 * callbacks and hands them to private block and section composables. The only state kept here is
 * the remembered scroll position and each section's remembered item list. Each section turns its
 * flags into a list of MenuButtonData, and MenuButton draws one row per entry with a divider under
 * every row except the last. menuBlockCard gives every block the same outer inset and inner
 * padding.
 */
package com.quasavio.ee.ui.menu

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.R
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.divider.drawBottomDivider
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.extensions.titleSmall
import com.quasavio.ee.core_ui.extensions.TypographyMaterial3
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.Primary
import com.quasavio.ee.core_ui.theme.Secondary
import com.quasavio.ee.core_ui.theme.ZombieGrey50
import com.quasavio.ee.core_ui.theme.ZombieGrey500
import com.quasavio.ee.core_ui.util.blockCard
import com.quasavio.ee.payment.R as PaymentR
import com.quasavio.ee.trip.R as TripR

/**
 * Stateless entry point. What appears depends only on the arguments. A null name hides both the
 * account card and the history/payment/promo section. A null tokensBalance hides the balance card.
 * tokensVisible separately controls the token section. The support/legal section and the version
 * line always render. Blocks are stacked 8dp apart.
 */
@Composable
fun MainMenuView(
    name: String?,
    tokensBalance: String?,
    tokensVisible: Boolean,
    tokensBadgeVisible: Boolean,
    tokensRegistrationVisible: Boolean,
    paymentsEnabled: Boolean,
    promoVisible: Boolean,
    supportUnreadCount: Int,
    appVersion: String,
    onProfileClick: () -> Unit,
    onTokenClick: () -> Unit,
    onTokenRegistrationClick: () -> Unit,
    onAchievementsClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onPaymentClick: () -> Unit,
    onPromoClick: () -> Unit,
    onSupportClick: () -> Unit,
    onLegalClick: () -> Unit,
) {
    // verticalScroll comes before the paddings, so the 55dp top and 40dp bottom space scrolls with
    // the content instead of staying pinned. With the 8dp horizontal padding here and the 20dp
    // inset from menuBlockCard, each card is 300 − 2·8 − 2·20 = 244dp wide.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(300.dp)
            .background(ZombieGrey50)
            .verticalScroll(rememberScrollState())
            .padding(top = 55.dp, bottom = 40.dp)
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The name is both the account card's label and the gate for the section at 110. Both
        // blocks appear or disappear together.
        if (name != null) {
            AccountBlock(name = name, onClick = onProfileClick)
        }

        // The balance card is gated on its own string, not on tokensVisible. The balance card and
        // the token section can therefore show independently.
        if (tokensBalance != null) {
            TokensBlock(
                amount = tokensBalance,
                onClick = onTokenClick,
            )
        }

        // The balance card and the first row of this section share onTokenClick, so both lead to
        // the same action.
        if (tokensVisible) {
            FirstSection(
                tokensBadgeVisible = tokensBadgeVisible,
                tokensRegistrationVisible = tokensRegistrationVisible,
                onTokenClick = onTokenClick,
                onTokenRegistrationClick = onTokenRegistrationClick,
                onAchievementsClick = onAchievementsClick,
            )
        }

        if (name != null) {
            SecondSection(
                paymentsEnabled = paymentsEnabled,
                promoVisible = promoVisible,
                onHistoryClick = onHistoryClick,
                onPaymentClick = onPaymentClick,
                onPromoClick = onPromoClick,
            )
        }

        // Always shown. Only its badge depends on input: it appears when supportUnreadCount is
        // above zero.
        ThirdSection(
            supportUnreadCount = supportUnreadCount,
            onSupportClick = onSupportClick,
            onLegalClick = onLegalClick,
        )

        // align(CenterHorizontally) centres only this line, while every other child keeps the
        // column's Start alignment. Half alpha dims it against the cards.
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .alpha(0.5f),
            text = appVersion,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
            color = Primary,
        )
    }
}

/**
 * Tapping anywhere on the card calls onClick, because the callback goes to menuBlockCard rather
 * than to the avatar or the text.
 */
@Composable
private fun AccountBlock(
    name: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.menuBlockCard(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is cropped to a 44dp circle. Color.Unspecified leaves the drawable's own
        // colours untinted.
        Icon(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape),
            painter = painterResource(id = R.drawable.img_menu_avatar),
            contentDescription = null,
            tint = Color.Unspecified,
        )
        Text(
            text = name,
            style = MaterialTheme.typography.titleSmall,
            color = Primary,
        )
    }
}

/**
 * The whole card is the click target. The white pill at the end is plain text with a background
 * and has no click handler of its own.
 */
@Composable
private fun TokensBlock(
    amount: String,
    onClick: () -> Unit,
) {
    // This is the only block that overrides the white card background. It uses Primary, which is
    // why its texts are drawn in white.
    Column(
        modifier = Modifier.menuBlockCard(backgroundColor = Primary, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(CoreUiR.string.nav_menu_token_balance),
            color = Color.White,
            style = MaterialTheme.typography.titleSmall,
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                modifier = Modifier.size(26.dp),
                painter = painterResource(id = R.drawable.ic_interface_star_grid_2x2_26),
                contentDescription = null,
                tint = Color.Unspecified,
            )
            Text(
                text = amount,
                color = Color.White,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 20.sp,
                    lineHeight = 26.sp,
                ),
            )
            // The weighted spacer takes up all leftover width, pushing the pill to the row's end
            // no matter how long the amount string is.
            Spacer(modifier = Modifier.weight(1f))
            // background is applied before padding, so the white rounded shape covers the 12dp/6dp
            // padding as well as the text, forming a pill.
            Text(
                modifier = Modifier
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(25.dp),
                    )
                    .padding(
                        horizontal = 12.dp,
                        vertical = 6.dp,
                    ),
                text = stringResource(CoreUiR.string.nav_menu_token_balance_button),
                color = Primary,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}

/**
 * Lists token management first. The registration entry is appended only when
 * tokensRegistrationVisible is true, so the section holds one or two rows.
 */
@Composable
private fun FirstSection(
    tokensBadgeVisible: Boolean,
    tokensRegistrationVisible: Boolean,
    onTokenClick: () -> Unit,
    onTokenRegistrationClick: () -> Unit,
    onAchievementsClick: () -> Unit,
) {
    // The list is recomputed only when one of the two flags changes. On any other recomposition
    // the same list instance is reused.
    val itemsList = remember(tokensBadgeVisible, tokensRegistrationVisible) {
        buildList {
            add(
                MenuButtonData(
                    iconRes = R.drawable.ic_interface_star_grid_2x2_26,
                    titleRes = CoreUiR.string.nav_drawer_item_token_management,
                    hasBadge = tokensBadgeVisible,
                    onClick = onTokenClick,
                )
            )
            // The registration row is always badged, whatever tokensBadgeVisible says.
            if (tokensRegistrationVisible) {
                add(
                    MenuButtonData(
                        iconRes = R.drawable.ic_interface_star_grid_2x2_26,
                        titleRes = CoreUiR.string.nav_menu_tokens_registration_title,
                        hasBadge = true,
                        onClick = onTokenRegistrationClick,
                    )
                )
            }
        }
    }

    Column(
        modifier = Modifier.menuBlockCard(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SectionSubtitle(titleRes = CoreUiR.string.nav_menu_tokens_title)

        // Passes drawDivider only for rows before the last. With two items, index 0 gets a divider
        // and index 1 (lastIndex) does not. With a single item, lastIndex is 0, so no divider is
        // drawn.
        itemsList.forEachIndexed { index, item ->
            MenuButton(data = item, drawDivider = index != itemsList.lastIndex)
        }
    }
}

/**
 * History and payment rows are always present. Promo is optional, so the section holds two or
 * three rows and, unlike the other sections, has no subtitle.
 */
@Composable
private fun SecondSection(
    paymentsEnabled: Boolean,
    promoVisible: Boolean,
    onHistoryClick: () -> Unit,
    onPaymentClick: () -> Unit,
    onPromoClick: () -> Unit,
) {
    val itemsList = remember(paymentsEnabled, promoVisible) {
        buildList {
            add(
                MenuButtonData(
                    iconRes = TripR.drawable.ic_history_16,
                    titleRes = R.string.nav_drawer_item_history,
                    onClick = onHistoryClick,
                )
            )
            // When paymentsEnabled is false, the row is still shown, but MenuButton passes enabled
            // to clickable, so taps are ignored.
            add(
                MenuButtonData(
                    iconRes = PaymentR.drawable.ic_credit_card_16,
                    titleRes = R.string.nav_drawer_item_payment_information,
                    enabled = paymentsEnabled,
                    onClick = onPaymentClick,
                )
            )
            // Promo is appended last, so when it is present it is the row without a divider.
            if (promoVisible) {
                add(
                    MenuButtonData(
                        iconRes = CoreUiR.drawable.ic_discount_16,
                        titleRes = CoreUiR.string.promo_title,
                        onClick = onPromoClick,
                    )
                )
            }
        }
    }

    Column(
        modifier = Modifier.menuBlockCard(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        itemsList.forEachIndexed { index, item ->
            MenuButton(data = item, drawDivider = index != itemsList.lastIndex)
        }
    }
}

/**
 * Always contains exactly two rows: support, then legal.
 */
@Composable
private fun ThirdSection(
    supportUnreadCount: Int,
    onSupportClick: () -> Unit,
    onLegalClick: () -> Unit,
) {
    // Keyed on the raw count rather than on the boolean badge. A change from 3 to 4 rebuilds the
    // list even though the badge stays on.
    val itemsList = remember(supportUnreadCount) {
        buildList {
            // Any count above zero shows the badge. Zero or a negative count hides it. The number
            // itself is never displayed.
            add(
                MenuButtonData(
                    iconRes = R.drawable.ic_more_16,
                    titleRes = CoreUiR.string.nav_drawer_item_feedback,
                    hasBadge = supportUnreadCount > 0,
                    onClick = onSupportClick,
                )
            )
            add(
                MenuButtonData(
                    iconRes = CoreUiR.drawable.ic_legal_16,
                    titleRes = CoreUiR.string.nav_drawer_item_legal,
                    onClick = onLegalClick,
                )
            )
        }
    }

    Column(
        modifier = Modifier.menuBlockCard(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SectionSubtitle(titleRes = CoreUiR.string.nav_drawer_section_support_and_legal)

        itemsList.forEachIndexed { index, item ->
            MenuButton(data = item, drawDivider = index != itemsList.lastIndex)
        }
    }
}

/**
 * Drawn at half alpha, with 10dp below it separating it from the first row.
 */
@Composable
private fun SectionSubtitle(
    @StringRes titleRes: Int,
) {
    Text(
        modifier = Modifier
            .alpha(0.5f)
            .padding(bottom = 10.dp),
        text = stringResource(titleRes),
        style = MaterialTheme.typography.titleSmall,
        color = Primary,
    )
}

/**
 * One fixed-height 54dp row: icon, title, then an optional badge dot. The whole row is the click
 * target, and it is active only when data.enabled is true.
 */
@Composable
private fun MenuButton(
    data: MenuButtonData,
    drawDivider: Boolean,
) {
    // The divider is attached through then() only when it is requested. Otherwise the plain
    // Modifier adds nothing to the chain.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clickable(enabled = data.enabled, onClick = data.onClick)
            .then(
                if (drawDivider) {
                    // drawBehind paints during drawing only, so the divider takes no layout space
                    // and does not change the 54dp row height.
                    Modifier.drawBehind {
                        drawBottomDivider(color = ZombieGrey500.copy(alpha = 0.6f))
                    }
                } else {
                    Modifier
                }
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            modifier = Modifier.size(16.dp),
            painter = painterResource(id = data.iconRes),
            contentDescription = null,
            tint = Primary,
        )

        // The weight makes the title take all width left after the icon. This pushes the badge to
        // the row's end. Titles are cut at two lines with an ellipsis so they fit the fixed
        // height.
        Text(
            modifier = Modifier.weight(1f),
            text = stringResource(data.titleRes),
            style = TypographyMaterial3.titleMedium3,
            color = Primary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )

        // The dot is 8dp wide and sits 16dp after the title: 8dp of row spacing plus 8dp of start
        // padding.
        if (data.hasBadge) {
            Box(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(8.dp)
                    .background(
                        color = Secondary,
                        shape = CircleShape,
                    ),
            )
        }
    }
}

/**
 * Shared card styling. The 20dp outer horizontal padding is applied before blockCard, so it lies
 * outside whatever blockCard draws. Sections pass no onClick and rely on per-row clicks, while the
 * account and balance cards pass theirs.
 */
private fun Modifier.menuBlockCard(
    backgroundColor: Color = Color.White,
    onClick: (() -> Unit)? = null,
) = padding(horizontal = 20.dp).blockCard(
    backgroundColor = backgroundColor,
    paddingStart = 20.dp,
    paddingTop = 16.dp,
    paddingEnd = 20.dp,
    paddingBottom = 16.dp,
    onClick = onClick,
)

/**
 * Renders the menu in both light and dark themes with every flag on, every block present and a
 * support count of 3, so all badges appear.
 */
@Composable
@PreviewLightDark
private fun MainMenuViewPreview() = ForusTheme {
    MainMenuView(
        name = "Test User",
        tokensBalance = "25",
        tokensVisible = true,
        tokensBadgeVisible = true,
        tokensRegistrationVisible = true,
        paymentsEnabled = true,
        promoVisible = true,
        supportUnreadCount = 3,
        appVersion = "v 1.35.11(1.35.11)",
        onProfileClick = {},
        onTokenClick = {},
        onTokenRegistrationClick = {},
        onAchievementsClick = {},
        onHistoryClick = {},
        onPaymentClick = {},
        onPromoClick = {},
        onSupportClick = {},
        onLegalClick = {},
    )
}
