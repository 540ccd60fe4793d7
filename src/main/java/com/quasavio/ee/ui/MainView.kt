/*
 * Builds the app's root view, a DrawerLayout whose content area is a FragmentContainerView and
 * whose start-side drawer hosts a Compose menu. The host pushes profile, token, payment, promo and
 * support state through the properties or their update-named setter forms. Each of these is backed
 * by Compose snapshot state, so once createCompositions has attached the menu, a change recomposes
 * it. Click handlers are plain fields that the menu reads whenever it composes.
 */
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
 * There is only a Context constructor, so this view is built in code and cannot be inflated from
 * an XML layout.
 */
@SuppressLint("ViewConstructor")
class MainView(context: Context) : DrawerLayout(context) {

    /**
     * Panel that becomes the drawer; createCompositions puts the Compose menu inside it.
     */
    private val menuContainer = FrameLayout(context)

    /**
     * The menu composition reads these state-backed properties, so assigning one schedules a
     * recomposition of the menu; null values are passed to MainMenuView unchanged.
     */
    var profileName: String? by mutableStateOf(null)
    var paymentsEnabled: Boolean by mutableStateOf(false)
    var tokensBalance: String? by mutableStateOf(null)
    var tokensVisible: Boolean by mutableStateOf(false)
    var tokensBadgeVisible: Boolean by mutableStateOf(false)
    var tokensRegistrationVisible: Boolean by mutableStateOf(false)
    var promoVisible: Boolean by mutableStateOf(false)
    /**
     * The Int-specialised state holder avoids boxing the count; it starts at zero.
     */
    var supportUnreadCount: Int by mutableIntStateOf(0)
    /**
     * Not state, so it is read at composition but never triggers a recomposition itself.
     */
    private val appVersion: String = "v3.43.1"

    /**
     * These listeners are plain fields, not state: replacing one after the menu has composed takes
     * effect only when some state property changes and the menu recomposes. Set them before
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

    /**
     * The id is set from R.id.container, so fragment transactions aimed at that id place their
     * fragments here.
     */
    val container = FragmentContainerView(context)

    init {
        // Set here because the view is created in code, where no parent supplies layout params.
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        container.id = R.id.container
        // This child gets no horizontal gravity, so DrawerLayout treats it as the main content
        // rather than a drawer.
        addView(container, LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val menuLayoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            // START gravity marks this child as the drawer, opening from the leading edge (left in
            // left-to-right layouts, right in right-to-left).
            gravity = Gravity.START
        }
        addView(menuContainer, menuLayoutParams)
    }

    /**
     * Must run before the menu shows anything. Each state property read inside this lambda
     * subscribes the composition to it, and each click parameter gets the listener stored at that
     * moment.
     */
    fun createCompositions() {
        menuContainer.addComposeView {
            ForusTheme {
                MainMenuView(
                    name = profileName,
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

    // Setter forms that MainActivity calls. JvmName keeps them apart from the property setters.
    @JvmName("updateProfileName") fun setProfileName(name: String?) { profileName = name }
    /**
     * Each of these only writes the matching state property, so a Java call has the same
     * recomposition effect as a Kotlin assignment.
     */
    @JvmName("updatePaymentsEnabled") fun setPaymentsEnabled(enabled: Boolean) { paymentsEnabled = enabled }
    @JvmName("updateTokensBalance") fun setTokensBalance(balance: String?) { tokensBalance = balance }
    @JvmName("updateTokensVisible") fun setTokensVisible(visible: Boolean) { tokensVisible = visible }
    @JvmName("updateTokensBadgeVisible") fun setTokensBadgeVisible(show: Boolean) { tokensBadgeVisible = show }
    @JvmName("updateTokensRegistrationVisible") fun setTokensRegistrationVisible(visible: Boolean) { tokensRegistrationVisible = visible }
    @JvmName("updatePromoVisible") fun setPromoVisible(visible: Boolean) { promoVisible = visible }
    @JvmName("updateSupportUnreadCount") fun setSupportUnreadCount(count: Int) { supportUnreadCount = count }

    /**
     * Each of these only swaps the stored lambda; the menu picks up the new value at its next
     * composition.
     */
    @JvmName("updateOnProfileClickListener") fun setOnProfileClickListener(listener: () -> Unit) { onProfileClickListener = listener }
    @JvmName("updateOnTokenClickListener") fun setOnTokenClickListener(listener: () -> Unit) { onTokenClickListener = listener }
    @JvmName("updateOnTokenRegistrationClickListener") fun setOnTokenRegistrationClickListener(listener: () -> Unit) { onTokenRegistrationClickListener = listener }
    @JvmName("updateOnHistoryClickListener") fun setOnHistoryClickListener(listener: () -> Unit) { onHistoryClickListener = listener }
    @JvmName("updateOnPaymentClickListener") fun setOnPaymentClickListener(listener: () -> Unit) { onPaymentClickListener = listener }
    @JvmName("updateOnPromoClickListener") fun setOnPromoClickListener(listener: () -> Unit) { onPromoClickListener = listener }
    @JvmName("updateOnSupportClickListener") fun setOnSupportClickListener(listener: () -> Unit) { onSupportClickListener = listener }
    @JvmName("updateOnLegalClickListener") fun setOnLegalClickListener(listener: () -> Unit) { onLegalClickListener = listener }
}
