/*
 * Renders MainMenuView once with fixed sample values for the user, balance, flags and version
 * label, so what it shows depends on no outside state.
 */
package com.quasavio.ee.ui.menu

import androidx.compose.runtime.Composable

@Composable
fun MainMenuViewPreview() {
    // All nine callbacks are empty lambdas, so clicks here do nothing, and boostEnabled is the
    // only one of the Boolean flags passed as false.
    MainMenuView(
        userName = "Ivan",
        balance = "1,223.33",
        balanceEnabled = true,
        topUpEnabled = true,
        showQuickTopUp = true,
        boostEnabled = false,
        ratingEnabled = true,
        volumeLevel = 2,
        versionLabel = "v3.41.1",
        onBalanceClick = {},
        onBoostClick = {},
        onTopUpClick = {},
        onAutoAcceptClick = {},
        onServicesClick = {},
        onMyRatingClick = {},
        onNotificationsClick = {},
        onSupportClick = {},
        onBackClick = {}
    )
}
