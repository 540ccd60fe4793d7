/*
 * Renders a communication preferences screen from one CommunicationPreferencesUiState: three
 * groups of push, email and SMS toggles in a scrolling column, plus a bottom sheet with check-all
 * and uncheck-all buttons. The screen keeps no preference state of its own, only scroll and sheet
 * state. Every toggle and button forwards to a lambda carried in the state, so a change shows only
 * after the caller passes in a new state. CommunicationPreferencesScreen builds the scaffold,
 * BottomBar lays out two BottomBarButtons, and GroupCell draws one group. The onboarding flags
 * change where the top bar's close icon goes and whether a completion dialog appears.
 */
package com.quasavio.ee.account.ui.communication_preferences

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.dialog.OnboardingDoneAlertDialog
import com.quasavio.ee.core_ui.extensions.bodyMedium
import com.quasavio.ee.core_ui.extensions.labelLarge
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.list.VerticalListCellExtraSmall
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.ZombieGrey100
import com.quasavio.ee.core_ui.util.getStringOrEmpty
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesGroupUiState
import com.quasavio.ee.shared.account.presentation.communication_preferences.CommunicationPreferencesUiState
import com.quasavio.ee.shared.core.util.uiTextRaw

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunicationPreferencesScreen(
    state: CommunicationPreferencesUiState,
    onNavigateUp: () -> Unit,
) {
    // The dialog is composed next to the scaffold, not in place of it, so the screen stays
    // underneath. Its OK button calls onNavigateUp, the same exit the non-onboarding close icon
    // uses.
    if (state.showOnboardingCompletedAlert) {
        OnboardingDoneAlertDialog(onOkClick = onNavigateUp)
    }
    BottomSheetScaffold(
        sheetContent = { BottomBar(onCheckAllClick = state.onCheckAllClick, onUncheckAllClick = state.onUncheckAllClick) },
        modifier = Modifier
            .fillMaxSize(),
        // The bottom bar sheet stays expanded and cannot be hidden
        scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberStandardBottomSheetState(
                initialValue = SheetValue.Expanded,
                confirmValueChange = { it == SheetValue.Expanded },
                skipHiddenState = true,
            )
        ),
        sheetShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        sheetContainerColor = MaterialTheme.colors.surface,
        sheetShadowElevation = 12.dp,
        sheetDragHandle = null,
        topBar = {
           if(state.isOnboarding) {
               // During onboarding the navigation icon calls the state's own close callback
               // instead of navigating up directly. Outside onboarding it calls onNavigateUp.
               ForusTopAppBar(
                   onNavigationIconClick = state.onCloseOnboardingClick
               )
           } else {
              ForusTopAppBar(
                  onNavigationIconClick = onNavigateUp
              )
           }
        },
        containerColor = MaterialTheme.colors.surface,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The groups always appear in the order recommendation, marketing, promotion, whatever
            // order the state's constructor takes them in.
            Spacer(modifier = Modifier.height(33.dp))
            GroupCell(state.recommendation)
            Spacer(modifier = Modifier.height(16.dp))
            GroupCell(state.marketing)
            Spacer(modifier = Modifier.height(16.dp))
            GroupCell(state.promotion)
            // The sheet is drawn over the bottom of the content. This trailing spacer lets the
            // last group scroll clear of it. For scale, the sheet has 16 dp top padding, 32 dp
            // bottom padding and a button row of a 24 dp icon with 10 dp padding above and below.
            Spacer(modifier = Modifier.height(88.dp))
        }
    }
}

/**
 * Lays out the two bulk actions side by side. They only call the given callbacks, so flipping
 * every toggle is up to the state's owner.
 */
@Composable
private fun BottomBar(
    onCheckAllClick: () -> Unit,
    onUncheckAllClick: () -> Unit,
) {
    // Both buttons take weight(1f), so they split the width left after padding and the gap
    // equally. For example, a 360 dp sheet minus 32 dp of horizontal padding minus the 16 dp gap
    // leaves 312 dp, which gives each button 156 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BottomBarButton(
            modifier = Modifier.weight(1f),
            iconId = R.drawable.ic_check_24,
            text = stringResource(id = R.string.common_check_all),
            onClick = onCheckAllClick
        )
        BottomBarButton(
            modifier = Modifier.weight(1f),
            iconId = R.drawable.ic_uncheck_24,
            text = stringResource(id = R.string.common_uncheck_all),
            onClick = onUncheckAllClick
        )
    }
}

@Composable
private fun BottomBarButton(
    modifier: Modifier,
    @DrawableRes iconId: Int,
    text: String,
    onClick: () -> Unit
) {
    // Modifier order matters here. Clip comes before background so the grey fill is rounded.
    // Clickable comes before padding so the whole pill, padding included, is the tap target and
    // its ripple stays inside the rounded shape.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(30.dp))
            .background(ZombieGrey100)
            .clickable(onClick = onClick)
            .padding(start = 8.dp, top = 10.dp, end = 16.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = iconId),
            contentDescription = text,
            modifier = Modifier
                .size(24.dp),
            tint = MaterialTheme.colors.primary
        )
        // The label is held to one ellipsized line, because with the equal weight split a long
        // translation on a narrow screen could otherwise wrap and make the two buttons different
        // heights.
        Text(
            text = text,
            color = MaterialTheme.colors.primary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

/**
 * Draws one group: title, description, then push, email and SMS rows separated by 12 dp spacers.
 */
@Composable
private fun GroupCell(
    state: CommunicationPreferencesGroupUiState
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = state.title.getStringOrEmpty(),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = state.description.getStringOrEmpty(),
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        // onCheckedChange ignores the new Boolean and calls the toggle callback. The switch shows
        // pushIsOn, so it changes only when the callback leads to a state with the flipped value.
        // The email and SMS rows below work the same way.
        VerticalListCellExtraSmall(
            title = stringResource(id = R.string.communication_preferences_push_notifications),
            checked = state.pushIsOn,
            onCheckedChange = { state.onPushClicked() },
        )
        Spacer(modifier = Modifier.height(12.dp))
        VerticalListCellExtraSmall(
            title = stringResource(id = R.string.communication_preferences_email),
            checked = state.emailIsOn,
            onCheckedChange = { state.onEmailClicked() },
        )
        Spacer(modifier = Modifier.height(12.dp))
        VerticalListCellExtraSmall(
            title = stringResource(id = R.string.communication_preferences_sms),
            checked = state.smsIsOn,
            onCheckedChange = { state.onSmsClicked() },
        )
    }
}

@Preview
@Composable
private fun CommunicationPreferencesScreenPreview() {
    // The arguments are positional, so what each one means depends on the constructor's parameter
    // order. The titles written into these groups do not decide which of recommendation, marketing
    // or promotion each group fills.
    val state = CommunicationPreferencesUiState(
        false,
        CommunicationPreferencesGroupUiState(
            title = uiTextRaw("Product updates & news"),
            description = uiTextRaw("Our app is developing almost with speed of light. Check these boxes to get always the latest news."),
            pushIsOn = true,
            emailIsOn = false,
            smsIsOn = true,
            onPushClicked = {},
            onEmailClicked = {},
            onSmsClicked = {}
        ),
        CommunicationPreferencesGroupUiState(
            title = uiTextRaw("Promotions"),
            description = uiTextRaw("Get useful discounts and referral bonuses!"),
            pushIsOn = true,
            emailIsOn = false,
            smsIsOn = true,
            onPushClicked = {},
            onEmailClicked = {},
            onSmsClicked = {}
        ),
        CommunicationPreferencesGroupUiState(
            title = uiTextRaw("Recommendations & Tips"),
            description = uiTextRaw("If you're not using our other products, we´ll send you offers we think you might like."),
            pushIsOn = true,
            emailIsOn = false,
            smsIsOn = true,
            onPushClicked = {},
            onEmailClicked = {},
            onSmsClicked = {}
        ),
        false,
        null,
        false,
        {},
        {},
        {},
    )
    // ForusTheme wraps the preview so that MaterialTheme colors and the typography extensions used
    // above resolve to the app's theme values instead of library defaults.
    ForusTheme {
        CommunicationPreferencesScreen(
            state = state,
            onNavigateUp = {}
        )
    }
}
