/*
 * Draws fixed-size promotion cards in Compose: a filled card built from a PromoItemUiState, an
 * empty placeholder card, and a shimmer loading card. The public PromoCard picks the background,
 * text colors, tag label and image alpha from the state's isActive and isExpired flags. It then
 * passes its content to the private PromoCard overload, which supplies the shadow, size, rounded
 * background and centered column. The shimmer card uses the same width and height helpers, so
 * loading and loaded cards take up the same space.
 */
package com.quasavio.ee.feature.promo.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.theme.Primary400
import com.quasavio.ee.core_ui.theme.Primary50
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.core_ui.util.shimmerBackground
import com.quasavio.ee.shared.core.util.asString
import com.quasavio.ee.shared.promo.presentation.PromoItemUiState

@Composable
fun PromoCard(
    state: PromoItemUiState,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Active cards get the theme primary fill and all others are white, so each text color below
    // switches on the same flags to keep contrast.
    val cardColor = if (state.isActive) MaterialTheme.colors.primary else Color.White

    // 상태 태그
    val tag = when {
        // isActive is tested first, so a state with both flags set shows the active label. With
        // neither flag the tag is null, and the tag text later shows it as an empty string.
        state.isActive -> stringResource(R.string.promo_status_active)
        state.isExpired -> stringResource(R.string.promo_status_expired)
        else -> null
    }
    // Only expired tags use the secondary color; active tags are white, which shows against the
    // primary card fill.
    val tagColor = if (state.isExpired) MaterialTheme.colors.secondary else Color.White

    PromoCard(
        modifier = modifier,
        backgroundColor = cardColor
    ) {
        // 아이콘
        AsyncImage(
            model = state.iconUrl,
            contentDescription = "promo image",
            modifier = Modifier
                .size(100.dp)
                .alpha(if (state.isExpired) 0.5f else 1.0f),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
        )

        // 제목
        Text(
            text = state.title,
            color = when {
                // Unlike the tag, expired is tested before active here and in the other text
                // colors. With neither flag the text is primary, drawn on the white card.
                state.isExpired -> ZombieGrey800
                state.isActive -> Color.White
                else -> MaterialTheme.colors.primary
            },
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
            style = MaterialTheme.typography.h5.copy(fontSize = 22.sp)
        )

        // The title keeps two lines through minLines, so this gap and the description start at the
        // same height on every card.
        Spacer(modifier = Modifier.height(4.dp))

        // 설명
        Text(
            text = state.description ?: "",
            color = when {
                state.isExpired -> ZombieGrey800
                state.isActive -> ZombieGrey100
                else -> Primary400
            },
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = MaterialTheme.typography.body1.copy(
                fontWeight = FontWeight.Normal
            )
        )


        // The card is 387dp tall, and the column padding (51dp top, 32dp bottom) leaves 304dp.
        // This weighted spacer takes whatever the content above leaves unused, which pins the
        // validity text and tag to the bottom.
        Spacer(modifier = Modifier.weight(1f))

        // 유효기간 텍스트
        Text(
            text = state.validUntilText?.let { it.asString(context) } ?: "",
            modifier = Modifier.height(16.dp),
            color = when {
                // The fixed 16dp height keeps this row in place even when validUntilText is null
                // and the text is empty.
                state.isExpired -> ZombieGrey800
                state.isActive -> Primary50
                else -> MaterialTheme.colors.primary
            },
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.body2.copy(fontWeight = FontWeight.Bold)
        )

        Spacer(modifier = Modifier.height(20.dp))

        // 상태 태그
        Box(
            modifier = Modifier
                .height(44.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // The 44dp box around this text keeps the tag area's height even when the tag is
            // empty.
            Text(
                text = tag ?: "",
                color = tagColor,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

@Composable
fun PromoEmptyCard(
    modifier: Modifier = Modifier
) {
    // There is no weighted spacer here, so the message sits at the top of the column, just below
    // the 51dp top padding.
    PromoCard(
        modifier = modifier,
        backgroundColor = Color.White
    ) {
        Text(
            text = "프로모션이 없습니다.",
            modifier = Modifier.height(16.dp).fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = MaterialTheme.colors.primary
        )
    }
}

@Composable
fun PromoShimmerCard() {
    // The size and medium shape match the real card, but there is no shadow.
    Box(
        modifier =
            Modifier
                .size(getCardWidth(), getCardHeight())
                .shimmerBackground(
                    shape = MaterialTheme.shapes.medium
                )
    )
}

@Composable
private fun PromoCard(
    modifier: Modifier,
    backgroundColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    // The shadow and the background share the medium shape, so the shadow follows the rounded
    // corners.
    Box(
        modifier = modifier
            .shadow(
                elevation = 8.dp,
                shape = MaterialTheme.shapes.medium,
                ambientColor = MaterialTheme.colors.primary.copy(alpha = 0.3f),
                spotColor = MaterialTheme.colors.primary.copy(alpha = 0.3f)
            )
            .size(getCardWidth(), getCardHeight())
            .background(
                color = backgroundColor,
                shape = MaterialTheme.shapes.medium
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The 16dp side padding leaves 241 − 32 = 209dp of width for content, so the 100dp icon
        // stays centered with room to spare.
        Column(
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, top = 51.dp, bottom = 32.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content
        )
    }
}

/**
 * The fixed card width is shared by the shadowed card and the shimmer card.
 */
private fun getCardWidth(): Dp = 241.dp

/**
 * The fixed card height is shared in the same way.
 */
private fun getCardHeight(): Dp = 387.dp
