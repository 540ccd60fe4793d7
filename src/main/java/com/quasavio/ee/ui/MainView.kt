package com.quasavio.ee.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView

import com.quasavio.ee.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.ui.menu.MainMenuView

/**
 * The view is built in code with only a Context constructor, so it is never inflated from XML.
 */
@SuppressLint("ViewConstructor")
class MainView(context: Context) : DrawerLayout(context) {

    private val menuContainer = FrameLayout(context)

    /**
     * These are Compose state, so assigning them after createCompositions recomposes the menu.
     */
    var profileName: String? by mutableStateOf(null)
    var paymentsEnabled: Boolean by mutableStateOf(false)
    var tokensBalance: String? by mutableStateOf(null)
    var tokensVisible: Boolean by mutableStateOf(false)
    var tokensBadgeVisible: Boolean by mutableStateOf(false)
    var tokensRegistrationVisible: Boolean by mutableStateOf(false)
    var promoVisible: Boolean by mutableStateOf(false)
    var supportUnreadCount: Int by mutableIntStateOf(0)
    private val appVersion: String = "v3.43.1"

    /**
     * Plain vars, not state: the menu reads them when it composes, so set them before
     * createCompositions.
     */
    var onProfileClickListener: () -> Unit = {}
    var onTokenClickListener: () -> Unit = {}
    var onTokenRegistrationClickListener: () -> Unit = {}
    var onAchievementsClickListener: () -> Unit = {}
    var onHistoryClickListener: () -> Unit = {}
    var onPaymentClickListener: () -> Unit = {}
    var onPromoClickListener: () -> Unit = {}
    var onSupportClickListener: () -> Unit = {}
    var onLegalClickListener: () -> Unit = {}

    val container = FragmentContainerView(context)

    init {
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // The fragment container needs a fixed id so fragment transactions can target it.
        container.id = R.id.container
        // DrawerLayout treats a child without layout gravity as the main content; add it before
        // the drawer.
        addView(container, LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val menuLayoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            // START gravity makes DrawerLayout treat the menu as the start-side drawer.
            gravity = Gravity.START
        }
        addView(menuContainer, menuLayoutParams)
    }

    fun createCompositions() {
        menuContainer.addComposeView {
            ForusTheme {
                MainMenuView(
                    profileName = profileName,
                    tokensBalance = tokensBalance,
                    tokensVisible = tokensVisible,
                    tokensBadgeVisible = tokensBadgeVisible,
                    tokensRegistrationVisible = tokensRegistrationVisible,
                    paymentsEnabled = paymentsEnabled,
                    promoVisible = promoVisible,
                    supportUnreadCount = supportUnreadCount,
                    appVersion = appVersion,
                    onProfileClick = onProfileClickListener,
                    onTokenClick = onTokenClickListener,
                    onTokenRegistrationClick = onTokenRegistrationClickListener,
                    onAchievementsClick = onAchievementsClickListener,
                    onHistoryClick = onHistoryClickListener,
                    onPaymentClick = onPaymentClickListener,
                    onPromoClick = onPromoClickListener,
                    onSupportClick = onSupportClickListener,
                    onLegalClick = onLegalClickListener,
                )
            }
        }
    }

    fun disposeCompositions() {}
}
