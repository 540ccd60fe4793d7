/*
 * Draws single list rows in three densities, each with an optional leading icon, a one-line title,
 * an optional second line (medium size only) and a trailing slot holding either an icon or a
 * switch. Every public entry point only chooses padding, icon sizes and what fills the trailing
 * slot, then hands everything to the private VerticalListCell. VerticalListCell owns the
 * interaction source and derives every color from the enabled flag and the focus and press state.
 * Small and extra-small icon rows reach it through a private VerticalListCellSmall overload that
 * takes the padding as a parameter. In the switch variants the row itself is not clickable. Three
 * previews render sample rows at full width, 320dp and 192dp.
 */
package com.quasavio.ee.core_ui.list

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.components.toggle.ForusSwitch
import com.quasavio.ee.core_ui.extensions.bodySmall
import com.quasavio.ee.core_ui.extensions.titleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.Primary600
import com.quasavio.ee.core_ui.theme.Secondary900
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.theme.ZombieGrey200
import com.quasavio.ee.core_ui.theme.ZombieGrey300
import com.quasavio.ee.core_ui.theme.ZombieGrey800
import com.quasavio.ee.core_ui.theme.ZombieGrey900
import com.quasavio.ee.core_ui.theme.ZombieGreyA100

/**
 * Medium rows use this size for the trailing icon, and every switch uses it as its height; leading
 * icons and small trailing icons use SmallIconSize.
 */
private val MediumIconSize = 32.dp
private val SmallIconSize = 24.dp
/**
 * Medium rows with no description get 12dp top and bottom. A single-line row with a 32dp trailing
 * icon is therefore at least 12 + 32 + 12 = 56dp tall, plus 1dp for the divider when underlined.
 */
private val ContentPaddingMediumSingleRow = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
/**
 * With a description the vertical padding halves to 6dp, so the extra text line takes up space
 * that would otherwise be padding.
 */
private val ContentPaddingMediumTwoRows = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
private val ContentPaddingSmall = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
/**
 * Extra-small rows keep only 4dp top and bottom. With 24dp icons that gives a minimum height of 4
 * + 24 + 4 = 32dp; the switch variant needs at least 40dp because the switch is 32dp tall.
 */
private val ContentPaddingExtraSmall = PaddingValues(horizontal = 16.dp, vertical = 4.dp)

/**
 * Medium row with optional icons on both sides. The row is clickable only when onClick is
 * non-null, and it stops reacting when enabled is false.
 */
@Composable
fun VerticalListCellMedium(
    modifier: Modifier = Modifier,
    title: String,
    description: String? = null,
    @DrawableRes leadingIconId: Int? = null,
    @DrawableRes trailingIconId: Int? = null,
    enabled: Boolean = true,
    underline: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // The padding follows from whether a description is present, not from its content, so an empty
    // description string still gets the two-row padding and an empty second line.
    val contentPadding = if (description == null) ContentPaddingMediumSingleRow else ContentPaddingMediumTwoRows
    // Converting the resource id into a composable lambda here means VerticalListCell never sees
    // drawable ids; null stays null, so no slot is drawn. The icon passes no content description.
    val leadingIcon: @Composable (() -> Unit)? = leadingIconId?.let {
        { Icon(painterResource(it), null, Modifier.size(SmallIconSize)) }
    }
    // Medium is the only size whose trailing icon is 32dp instead of 24dp.
    val trailingIcon: @Composable (() -> Unit)? = trailingIconId?.let {
        { Icon(painterResource(it), null, Modifier.size(MediumIconSize)) }
    }
    // Every caller passes a zero-radius rounded shape, so the background is effectively a plain
    // rectangle.
    VerticalListCell(modifier, RoundedCornerShape(0.dp), contentPadding, title, description, leadingIcon, trailingIcon, enabled, underline, onClick)
}

/**
 * Medium row whose trailing slot is a switch. It has no onClick: toggling is left to the switch,
 * and the row surface takes no clicks.
 */
@Composable
fun VerticalListCellMedium(
    modifier: Modifier = Modifier,
    title: String,
    description: String? = null,
    @DrawableRes leadingIconId: Int? = null,
    enabled: Boolean = true,
    underline: Boolean = false,
    toggleEnabled: Boolean = true,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val contentPadding = if (description == null) ContentPaddingMediumSingleRow else ContentPaddingMediumTwoRows
    val leadingIcon: @Composable (() -> Unit)? = leadingIconId?.let {
        { Icon(painterResource(it), null, Modifier.size(SmallIconSize)) }
    }
    // The switch's own enabled state comes only from toggleEnabled. The enabled parameter changes
    // just the row's colors, so a row can look disabled while its switch still toggles.
    val trailingIcon: @Composable (() -> Unit) = {
        ForusSwitch(checked, onCheckedChange, Modifier.height(MediumIconSize), toggleEnabled)
    }
    // Because onClick is null, the shared interaction source is never attached to a clickable.
    // Focus and press colors therefore never appear on switch rows.
    VerticalListCell(modifier, RoundedCornerShape(0.dp), contentPadding, title, description, leadingIcon, trailingIcon, enabled, underline, null)
}

/**
 * Small icon row, with 6dp vertical padding and no description.
 */
@Composable
fun VerticalListCellSmall(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes leadingIconId: Int? = null,
    @DrawableRes trailingIconId: Int? = null,
    enabled: Boolean = true,
    underline: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // The padding in second position makes this call resolve to the private overload below, not to
    // this public function.
    VerticalListCellSmall(
        modifier, ContentPaddingSmall, title, leadingIconId, trailingIconId, enabled, underline, onClick
    )
}

/**
 * Has the same parameters and path as the small row; only the padding differs (4dp vertically
 * instead of 6dp).
 */
@Composable
fun VerticalListCellExtraSmall(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes leadingIconId: Int? = null,
    @DrawableRes trailingIconId: Int? = null,
    enabled: Boolean = true,
    underline: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    VerticalListCellSmall(
        modifier, ContentPaddingExtraSmall, title, leadingIconId, trailingIconId, enabled, underline, onClick
    )
}

/**
 * Extra-small counterpart of the medium switch row. It has no description, and it uses the same
 * 32dp-high switch, so it is taller than the extra-small icon rows.
 */
@Composable
fun VerticalListCellExtraSmall(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes leadingIconId: Int? = null,
    enabled: Boolean = true,
    underline: Boolean = false,
    toggleEnabled: Boolean = true,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val leadingIcon: @Composable (() -> Unit)? = leadingIconId?.let {
        { Icon(painterResource(it), null, Modifier.size(SmallIconSize)) }
    }
    val trailingIcon: @Composable (() -> Unit) = {
        ForusSwitch(checked, onCheckedChange, Modifier.height(MediumIconSize), toggleEnabled)
    }
    // The description is fixed to null, so this row always shows the title alone.
    VerticalListCell(modifier, RoundedCornerShape(0.dp), ContentPaddingExtraSmall, title, null, leadingIcon, trailingIcon, enabled, underline, null)
}

/**
 * Shared by the small and extra-small icon rows, which differ only in the padding they pass. Both
 * icons are 24dp here.
 */
@Composable
private fun VerticalListCellSmall(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    title: String,
    @DrawableRes leadingIconId: Int? = null,
    @DrawableRes trailingIconId: Int? = null,
    enabled: Boolean = true,
    underline: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val leadingIcon: @Composable (() -> Unit)? = leadingIconId?.let {
        { Icon(painterResource(it), null, Modifier.size(SmallIconSize)) }
    }
    val trailingIcon: @Composable (() -> Unit)? = trailingIconId?.let {
        { Icon(painterResource(it), null, Modifier.size(SmallIconSize)) }
    }
    VerticalListCell(modifier, RoundedCornerShape(0.dp), contentPadding, title, null, leadingIcon, trailingIcon, enabled, underline, onClick)
}

/**
 * Lays out and colors one row. The content is split into slots: leading icon, a text column that
 * takes the remaining width, and the trailing slot, with an optional divider below. Colors are
 * recomputed on each recomposition from enabled, focusedState and pressedState.
 */
@Composable
private fun VerticalListCell(
    modifier: Modifier,
    shape: Shape,
    contentPadding: PaddingValues,
    title: String,
    description: String? = null,
    leadingIcon: @Composable (() -> Unit)?,
    trailingIcon: @Composable (() -> Unit)?,
    enabled: Boolean,
    underline: Boolean,
    onClick: (() -> Unit)?,
) {
    // Remembered so that the focus and press flows survive recomposition. The same instance is
    // handed to clickable, which is the only thing in this function that emits interactions into
    // it.
    val interactionSource = remember { MutableInteractionSource() }
    // These are State delegates, so a change in focus or press recomposes the row and picks new
    // colors.
    val focusedState by interactionSource.collectIsFocusedAsState()
    val pressedState by interactionSource.collectIsPressedAsState()

    // Colors come from the Material 2 theme, while Text, Icon and Divider come from Material 3.
    val materialColors = MaterialTheme.colors
    // The branch order sets priority. Disabled wins over everything, and focus wins over press: a
    // focused, pressed, underlined row gets ZombieGrey300. The transparent branch is never seen,
    // because the divider is drawn only when underline is true.
    val borderColor = when {
        !underline -> Color.Transparent
        !enabled -> ZombieGrey100
        focusedState -> ZombieGrey300
        pressedState -> ZombieGrey200
        else -> ZombieGrey100
    }
    // A disabled row keeps the surface color even while focused. Focus again beats press, so only
    // an unfocused press shows ZombieGrey100.
    val backgroundColor = when {
        !enabled -> materialColors.surface
        focusedState -> ZombieGreyA100
        pressedState -> ZombieGrey100
        else -> materialColors.surface
    }
    // The title and description colors depend only on enabled, not on focus or press.
    val titleColor = if (enabled) materialColors.primary else ZombieGrey800
    val descriptionColor = if (enabled) ZombieGrey900 else ZombieGrey800
    // The leading icon darkens to Secondary900 only when the row is enabled and focused; otherwise
    // it takes the theme's secondary color.
    val leadingIconColor = if (!enabled) ZombieGrey800 else {
        if (focusedState) Secondary900 else materialColors.secondary
    }
    // When enabled, the trailing slot uses the theme primary on focus and Primary600 otherwise;
    // disabled rows use ZombieGrey800 for it, the same as the other slots.
    val trailingIconColor = when {
        !enabled -> ZombieGrey800
        focusedState -> materialColors.primary
        else -> Primary600
    }

    // The background sits on the outer column, so it also covers the divider area, and the shape
    // clips only that background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor, shape),
    ) {
        // Clickable comes before padding, so the whole padded area responds to touch. The divider
        // sits outside this row and is not clickable. With no indication, the only feedback is the
        // color change computed above. With enabled false, clickable takes no clicks and records
        // no presses.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(interactionSource, null, enabled, onClick = onClick) else Modifier)
                .padding(contentPadding),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Material 3 Icon tints itself from LocalContentColor by default, so providing the
            // color here recolors the icon without passing a tint into the slot lambda.
            CompositionLocalProvider(LocalContentColor provides leadingIconColor) {
                leadingIcon?.invoke()
            }

            // A weight of 1 gives the text whatever width the icons and the two 8dp gaps leave.
            // That keeps the trailing slot at the right edge even when the title is short.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // Limited to one line, so a long title is cut off at the row's width and never
                // grows the row's height.
                Text(
                    text = title,
                    color = titleColor,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                // Only medium rows can pass a description, so small and extra-small rows never
                // reach this branch. The 2dp gap between lines applies only when it is shown.
                if (description != null) {
                    Text(
                        text = description,
                        color = descriptionColor,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // A switch placed in this slot sees the same provided content color. Whether it uses
            // that color depends on ForusSwitch.
            CompositionLocalProvider(LocalContentColor provides trailingIconColor) {
                trailingIcon?.invoke()
            }
        }

        // The 1dp line adds to the row's height, so underlined and plain rows in one list differ
        // by 1dp.
        if (underline) {
            Divider(thickness = 1.dp, color = borderColor)
        }
    }
}

/**
 * Covers the medium icon variant: enabled and disabled, with and without a description, underlined
 * and plain, clickable and static. It does not include the switch variant.
 */
@Preview
@Composable
private fun VerticalListCellMediumPreviews() {
    ForusTheme {
        // The 4dp spacing keeps the rows apart so each row's background and divider can be seen on
        // its own.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            VerticalListCellMedium(
                title = "Gestão de Conta",
                leadingIconId = R.drawable.ic_user,
                onClick = {}
            )
            // Disabled, underlined and clickable together, to show that the disabled branches
            // override the border and background colors and that the click is ignored.
            VerticalListCellMedium(
                title = "Gestão de pagamentos",
                description = "Atualmente paga tudo com «Pagar na Viatura»",
                leadingIconId = R.drawable.ic_car,
                enabled = false,
                underline = true,
                onClick = { }
            )
            VerticalListCellMedium(
                title = "Respeitar o odor na viatura",
                description = "Proibido levantar balastro e afins",
                leadingIconId = R.drawable.ic_no_smoking,
                trailingIconId = R.drawable.ic_avatar_male,
            )
            VerticalListCellMedium(
                title = "Música certa, preferência a clássicos",
                description = "Que surpresa",
                leadingIconId = R.drawable.ic_music_off,
                trailingIconId = R.drawable.ic_avatar_other,
                underline = true,
            )
            VerticalListCellMedium(
                title = "Autorizo Toque",
                description = "Para avisar que a viatura já chegou",
                leadingIconId = R.drawable.ic_phone,
                trailingIconId = R.drawable.ic_phone,
                onClick = {},
                enabled = false,
            )
            VerticalListCellMedium(
                title = "Diretório",
                leadingIconId = R.drawable.ic_sh,
                trailingIconId = R.drawable.ic_dictionary,
                onClick = {}
            )
            VerticalListCellMedium(
                title = "O Papa é popular?",
                leadingIconId = R.drawable.ic_sh,
                trailingIconId = R.drawable.ic_sh,
                underline = true,
            )
            VerticalListCellMedium(
                title = "Testes",
                description = "de Idiomas",
                leadingIconId = R.drawable.ic_idioma,
                trailingIconId = R.drawable.ic_idioma,
            )
            VerticalListCellMedium(
                title = "Testes",
                description = "de tiptas",
                leadingIconId = R.drawable.ic_dictionary,
                trailingIconId = R.drawable.ic_dictionary,
                underline = true,
            )
            VerticalListCellMedium(
                title = "Testes",
                description = "de Rasistas",
                leadingIconId = R.drawable.ic_town_home,
                trailingIconId = R.drawable.ic_town_home,
                onClick = {}
            )
            VerticalListCellMedium(
                title = "Chamar táxis",
                description = "Rui Exemplo",
                leadingIconId = R.drawable.ic_car,
                trailingIconId = R.drawable.ic_car,
                onClick = {}
            )
            // A description longer than the row shows the single-line cut-off of the second text
            // line.
            VerticalListCellMedium(
                title = "Cricket Club",
                description = "You spin me right round baby right round like a record",
                leadingIconId = R.drawable.ic_crickter,
                trailingIconId = R.drawable.ic_funny,
            )
            VerticalListCellMedium(
                title = "Número de telemóvel",
                description = "A aplicação está desativada sem este campo",
                leadingIconId = R.drawable.ic_mobile_phone_box,
                trailingIconId = R.drawable.ic_mobile_phone_box,
            )
            // The trailing space in this description is kept as written; the text is cut to one
            // line anyway.
            VerticalListCellMedium(
                title = "Efectuar pedido de viatura",
                description = "Nesta opção deve indicar o percurso e outro detalhes para efetuar de a reserva ",
                leadingIconId = R.drawable.ic_symetry_letterbox,
                trailingIconId = R.drawable.ic_symetry_letterbox,
                underline = true,
            )
            VerticalListCellMedium(
                title = "Identificação",
                leadingIconId = R.drawable.ic_id_card,
                trailingIconId = R.drawable.ic_id_card,
                enabled = false,
            )
            VerticalListCellMedium(
                title = "Cartões",
                leadingIconId = R.drawable.ic_credit_cards,
                trailingIconId = R.drawable.ic_credit_cards,
                underline = true,
                enabled = false,
            )
            VerticalListCellMedium(
                title = "Crachá",
                leadingIconId = R.drawable.ic_id_experter,
                trailingIconId = R.drawable.ic_id_experter,
            )
            VerticalListCellMedium(
                title = "Números VAT",
                description = "Números VAT",
                leadingIconId = R.drawable.ic_n_vat,
                trailingIconId = R.drawable.ic_n_vat,
                underline = true,
            )
            VerticalListCellMedium(
                title = "Chamar táxis",
                description = "Rui Exemplo",
                leadingIconId = R.drawable.ic_call_led,
                trailingIconId = R.drawable.ic_call_led,
                onClick = {}
            )
            VerticalListCellMedium(
                title = "Número de telemóvel VAT",
                description = "A tua zona",
                leadingIconId = R.drawable.ic_id_doctor,
                trailingIconId = R.drawable.ic_id_doctor,
            )
            VerticalListCellMedium(
                title = "Histórico de atualizações",
                leadingIconId = R.drawable.ic_times,
                trailingIconId = R.drawable.ic_times,
                underline = true,
            )
            VerticalListCellMedium(
                title = "Música certa, preferência a clássicos",
                description = "Que surpresa na e-casa do fado",
                leadingIconId = R.drawable.ic_music,
                trailingIconId = R.drawable.ic_music,
            )
            VerticalListCellMedium(
                title = "Número de telemóvel",
                description = "A aplicação está desativada sem este campo",
                leadingIconId = R.drawable.ic_phone,
                trailingIconId = R.drawable.ic_phone,
            )
            VerticalListCellMedium(
                title = "Salvar pagheno",
                description = "Que pagamento, isto é empecivel",
                leadingIconId = R.drawable.ic_puzzle,
                trailingIconId = R.drawable.ic_puzzle,
            )
            VerticalListCellMedium(
                title = "Interregionais",
                description = "Qual fica a mais valia",
                leadingIconId = R.drawable.ic_security,
                trailingIconId = R.drawable.ic_identity_verification,
                underline = true,
            )
        }
    }
}

/**
 * The small rows are shown in a fixed 320dp column, so the weighted text column has a known width
 * to fill.
 */
@Preview
@Composable
private fun VerticalListCellSmallPreviews() {
    ForusTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.width(320.dp)
        ) {
            // The first row combines disabled, underlined and clickable to show the disabled color
            // path at small size.
            VerticalListCellSmall(
                title = "Ana Exemplo",
                leadingIconId = R.drawable.ic_widget_1,
                trailingIconId = R.drawable.ic_truck,
                underline = true,
                onClick = {},
                enabled = false,
            )
            VerticalListCellSmall(
                title = "Ana Exemplo",
                leadingIconId = R.drawable.ic_user,
                trailingIconId = R.drawable.ic_car,
                underline = true,
            )
            VerticalListCellSmall(
                title = "Piadas com corna",
                leadingIconId = R.drawable.ic_no_smoking,
                trailingIconId = R.drawable.ic_truck,
                onClick = {}
            )
            VerticalListCellSmall(
                title = "Convite",
                leadingIconId = R.drawable.ic_no_music,
                trailingIconId = R.drawable.ic_news_photo,
                underline = true,
            )
            VerticalListCellSmall(
                title = "Autorizo",
                leadingIconId = R.drawable.ic_no_phone,
            )
            VerticalListCellSmall(
                title = "Ubicação",
                leadingIconId = R.drawable.ic_no_phone,
                trailingIconId = R.drawable.ic_no_phone,
            )
            VerticalListCellSmall(
                title = "Logoff",
                leadingIconId = R.drawable.ic_no_phone,
                underline = true,
                onClick = {}
            )
            // Trailing icon only: the row's first gap comes directly before the text column
            // because the leading slot emits nothing.
            VerticalListCellSmall(
                title = "Corrente",
                trailingIconId = R.drawable.ic_no_phone,
                enabled = false,
            )
            VerticalListCellSmall(
                title = "Seicento",
                leadingIconId = R.drawable.ic_no_phone,
                trailingIconId = R.drawable.ic_truck,
                underline = true,
            )
            VerticalListCellSmall(
                title = "Serenstuff",
                leadingIconId = R.drawable.ic_no_phone,
                trailingIconId = R.drawable.ic_news_photo,
                onClick = {}
            )
        }
    }
}

/**
 * The extra-small rows use a 192dp column, which leaves little room for the title once the icons
 * and gaps take their space.
 */
@Preview
@Composable
private fun VerticalListCellExtraSmallPreviews() {
    ForusTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.width(192.dp)
        ) {
            VerticalListCellExtraSmall(
                title = "Porra",
                leadingIconId = R.drawable.ic_user,
                trailingIconId = R.drawable.ic_truck,
                onClick = {}
            )
            VerticalListCellExtraSmall(
                title = "Ne",
                leadingIconId = R.drawable.ic_car,
                trailingIconId = R.drawable.ic_no_music,
            )
            VerticalListCellExtraSmall(
                title = "Comédia",
                leadingIconId = R.drawable.ic_news_photo,
                trailingIconId = R.drawable.ic_no_phone,
                underline = true,
                onClick = {},
                enabled = false
            )
            VerticalListCellExtraSmall(
                title = "Que",
                leadingIconId = R.drawable.ic_no_smoking,
            )
            VerticalListCellExtraSmall(
                title = "Bordadeira",
                trailingIconId = R.drawable.ic_user,
                underline = true,
            )
            VerticalListCellExtraSmall(
                title = "Ile",
                leadingIconId = R.drawable.ic_news_photo,
                trailingIconId = R.drawable.ic_car,
                enabled = false,
            )
            VerticalListCellExtraSmall(
                title = "Oxe",
                leadingIconId = R.drawable.ic_no_music,
                trailingIconId = R.drawable.ic_news_photo,
                underline = true,
            )
            // A clickable row with no icons, so the text column fills the whole padded width.
            VerticalListCellExtraSmall(
                title = "Patrão",
                onClick = {}
            )
            VerticalListCellExtraSmall(
                title = "Isto",
                leadingIconId = R.drawable.ic_truck,
                trailingIconId = R.drawable.ic_car,
                underline = true,
            )
            VerticalListCellExtraSmall(
                title = "Anda",
                leadingIconId = R.drawable.ic_no_phone,
            )
            VerticalListCellExtraSmall(
                title = "Cá",
                leadingIconId = R.drawable.ic_car,
                trailingIconId = R.drawable.ic_no_phone,
                underline = true,
                onClick = {}
            )
            VerticalListCellExtraSmall(
                title = "Ana Exemplo",
                leadingIconId = R.drawable.ic_news_photo,
                trailingIconId = R.drawable.ic_no_phone,
                underline = true
            )
            VerticalListCellExtraSmall(
                title = "Ana Exemplo",
                leadingIconId = R.drawable.ic_car,
                trailingIconId = R.drawable.ic_no_phone,
            )
            VerticalListCellExtraSmall(
                title = "Ana Exemplo",
                leadingIconId = R.drawable.ic_no_music,
                underline = true,
                enabled = false,
            )
            VerticalListCellExtraSmall(
                title = "Ana Exemplo",
                leadingIconId = R.drawable.ic_car,
            )
            VerticalListCellExtraSmall(
                title = "Ana Exemplo",
                underline = true,
            )
            // The barest form, with title only, no underline and no click: the row is just the
            // padding plus one line of text.
            VerticalListCellExtraSmall(
                title = "Ana Exemplo",
            )
        }
    }
}
