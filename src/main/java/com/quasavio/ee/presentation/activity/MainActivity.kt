/*
 * Runs the app's single host activity. It sets MainView (a DrawerLayout) as the content view and
 * creates a NavigationController for fragment navigation. Overlays for the launch logo, Compose
 * alerts, token onboarding and chat conversations are added straight onto android.R.id.content,
 * above the drawer. onCreate starts flows on lifecycleScope for app settings, profile, support
 * unread count, token marketplace flags, AppViewModel state and events, and in-app messages, and
 * pushes what they emit into the drawer menu. App updates go through UpdateAppHelper and
 * updateAppResultLauncher. A terminated session signs out, then navigates to sign-up once the
 * activity is started.
 */
package com.quasavio.ee.presentation.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.common.api.ResolvableApiException
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.quasavio.ee.App
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.business.app.ApplicationService
import com.quasavio.ee.business.home.UnratedTripInfo
import com.quasavio.ee.core_ui.R as CoreUiR
import com.quasavio.ee.core_ui.fragments.OsBackPressHandler
import com.quasavio.ee.core_ui.location.BgLocationService
import com.quasavio.ee.event.NotificationCenter
import com.quasavio.ee.presentation.NavigationController
import com.quasavio.ee.presentation.removeFromParent
import com.quasavio.ee.presentation.isInvisible
import com.quasavio.ee.presentation.statusBarHeight
import com.quasavio.ee.presentation.windowHeight
import com.quasavio.ee.presentation.common.alert.TGAlert
import com.quasavio.ee.presentation.common.alert.TGAlertManager
import com.quasavio.ee.presentation.common.keyboard.KeyboardManager
import com.quasavio.ee.presentation.common.keyboard.KeyboardManagerImpl
import com.quasavio.ee.presentation.common.notification.TGNotificationManager
import com.quasavio.ee.presentation.signin.SignInFragment
import com.quasavio.ee.presentation.signup.SignUpFragment
import com.quasavio.ee.presentation.splash.SplashFragment
import com.quasavio.ee.shared.account.domain.use_case.GetProfileFlow
import com.quasavio.ee.shared.chat.domain.model.ChatType
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.util.asStringOrNull
import com.quasavio.ee.shared.feature.app.presentation.AppUiEvent
import com.quasavio.ee.shared.feature.app.presentation.AppUiState
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetIsNewFeatureFlow
import com.quasavio.ee.shared.us_token.presentation.UsTokenUiState
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingViewModel
import com.quasavio.ee.ui.MainView
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.log.L
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

/**
 * Implements NotificationCenter.Listener only to receive locationResolutionRequired. The observer
 * is added in registerListeners and removed in onDestroy.
 */
class MainActivity : AppCompatActivity(), NotificationCenter.Listener {

    companion object {
        private const val TAG = "MainActivity"

        /**
         * A weak reference, so the static holder does not keep a destroyed activity alive. It is
         * set in onCreate and never cleared, so callers must expect get() to return null before
         * onCreate or after collection.
         */
        var instance: WeakReference<MainActivity> = WeakReference(null)
    }

    /**
     * These are resolved from Koin while the activity is being constructed, before onCreate. Their
     * definitions must be registered before the activity is instantiated.
     */
    private val appViewModel = AppComponent.koin.get<AppViewModel>()
    private val appLifecycle = AppComponent.koin.get<AppLifecycle>()
    private val inAppMessageManager = AppComponent.koin.get<InAppMessageManager>()

    /**
     * The job is kept so a repeated subscribe call can cancel the earlier collector.
     * disposeOnLogout also cancels and nulls it.
     */
    private var observeAppSettingsJob: Job? = null
    private var observeProfileJob: Job? = null
    private lateinit var androidContent: ViewGroup
    /**
     * Non-null only while the logo overlay is attached. showLogo replaces it, and hideLogo nulls
     * it after removal.
     */
    private var logo: FrameLayout? = null
    private lateinit var view: MainView

    /**
     * Written by showTripFinished and observed in registerListeners. Each non-null value navigates
     * to the trip-finished screen.
     */
    private val unratedTaskLiveData = SingleLiveEvent<UnratedTripInfo>()
    lateinit var navController: NavigationController

    /**
     * Non-null while a navigation to sign-up is pending. handleAppUiEvent checks it to avoid
     * scheduling twice, and handleAppUiState cancels it once the user is logged in.
     */
    private var navigateToSignUpJob: Job? = null

    private lateinit var _keyboardManager: KeyboardManagerImpl

    /**
     * Set together with tokenOnboardingOverlay in showTokenOnboardingOverlay, and cleared in
     * removeTokenOnboardingOverlay. A non-null parent on the overlay is what marks it as showing.
     */
    private var tokenOnboardingViewModel: TokenOnboardingViewModel? = null
    private var tokenOnboardingOverlay: ComposeView? = null

    /**
     * Created and started in onResume, then stopped and dropped in onPause. Connection monitoring
     * is active only while the activity is resumed.
     */
    private var connectionStateMonitor: ConnectionStateMonitor? = null

    private var composeAlertView: ComposeView? = null

    private var shownAlertDialog: AlertDialog? = null
    /**
     * Holds the msgResId of the last dialog shown with a resource message. It starts at 0, and
     * dialogs built only from title or text do not change it.
     */
    private var shownAlertDialogId: Int = 0

    val keyboardManager: KeyboardManager
        get() = _keyboardManager

    /**
     * Returns the content view itself, which relies on MainView being a DrawerLayout.
     */
    val drawerLayout: DrawerLayout
        get() = view

    private val _supportUnreadCount = MutableStateFlow(0)
    private val _tokensMarketplaceNew = MutableStateFlow(false)
    private val _tokensMarketplaceHasUnreadMessages = MutableStateFlow(false)
    private val _showTokenRegistrationButton = MutableStateFlow(false)
    /**
     * Drives the menu badge from four state flows, combined so that any of them changing
     * recomputes it. SharingStarted.Lazily starts the combination on the first collector, and the
     * value is false until then.
     */
    val menuBadge = combine(
        _supportUnreadCount,
        _tokensMarketplaceNew,
        _tokensMarketplaceHasUnreadMessages,
        _showTokenRegistrationButton
    ) { supportCount, tokensNew, tokensUnreadMessages, showTokenRegister ->
        L.d(
            "MainActivity",
            "menuBadge, supportCount=$supportCount tokensNew=$tokensNew tokensUnread=$tokensUnreadMessages showTokenRegister=$showTokenRegister"
        )
        // Example: supportCount=0, tokensNew=true, tokensUnread=false, showTokenRegister=true
        // gives false. The same inputs with showTokenRegister=false give true.
        supportCount > 0 || tokensUnreadMessages || (tokensNew && !showTokenRegister)
    }.stateIn(lifecycleScope, SharingStarted.Lazily, false)

    val locationPermissionsRequest = 112
    private var updateAppHelper: UpdateAppHelper? = null
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED.
     */
    private val updateAppResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult ->
        L.d(
            TAG,
            "update app activity result code: ${result.resultCode}"
        )
        // Any non-OK result is handled here. An immediate update shows the mandatory-update dialog
        // again, while a flexible update just stops listening for progress.
        if (result.resultCode != Activity.RESULT_OK) {
            if (updateAppHelper?.isForImmediateUpdate() == true) {
                immediateUpdateFailed().invoke()
            } else {
                updateAppHelper?.unregisterUpdateListener()
            }
        }
    }

    private var chatConversationOverlay: ComposeView? = null

    /**
     * Kept as a field so the same instance can be removed in unsubscribeFromHelpAndSupportUpdates.
     * It feeds the support count into menuBadge and into the menu label.
     */
    private val unreadConversationCountListener = UnreadConversationCountListener { count ->
        _supportUnreadCount.value = count
    }

    // Lifecycle -------------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        L.d(TAG, "onCreate")
        // Handles a launcher intent arriving while this task already has a root activity. This
        // duplicate finishes before any setup, so onDestroy sees view uninitialized and returns
        // early.
        if (!isTaskRoot
            && intent.hasCategory(
                Intent.CATEGORY_LAUNCHER
            ) && Intent.ACTION_MAIN == intent.action
        ) {
            finish()
            return
        }

        // Dynamic link results arrive asynchronously. Their listeners are bound to this activity,
        // so they are dropped when it stops.
        checkDynamicLink(intent)

        view = MainView(this@MainActivity)
        setContentView(view)
        // Paired with disposeCompositions in onDestroy.
        view.createCompositions()

        instance = WeakReference(this)
        androidContent = findViewById<View>(android.R.id.content) as ViewGroup
        _keyboardManager = KeyboardManagerImpl(this)
        navController = NavigationController(this)

        TGNotificationManager.registerActivity(this)
        TGAlertManager.registerActivity(this)

        lockDrawer()
        setupClickListeners()
        // The splash screen is requested before any subscriptions start, so later emissions find a
        // navigable fragment stack.
        navController.navigateToSplash()
        registerListeners()
        subscribeToAppSettings()
        subscribeToProfileChanges()
        subscribeToHelpAndSupportUpdates()
        subscribeToTokensMarketplaceNew()
        subscribeToTokensMarketplaceHasUnreadMessages()
        subscribeToTokensShowRegistrationButton()

        // Both collectors live until lifecycleScope is cancelled on destroy, so events are handled
        // even while the activity is stopped.
        appViewModel.stateFlow.onEach(::handleAppUiState).launchIn(lifecycleScope)
        appViewModel.eventFlow.onEach(::handleAppUiEvent).launchIn(lifecycleScope)
        // Only SnackBar messages are shown here, and every other InAppMessage type is ignored.
        inAppMessageManager.messages.onEach { message ->
            when (message) {
                is InAppMessage.SnackBar -> showSnackBar(message)
                else -> return@onEach
            }
        }.launchIn(lifecycleScope)

        // Created after the launcher is registered. maybeFinishAppUpdate below depends on this
        // helper already existing.
        updateAppHelper = UpdateAppHelper(
            context = this,
            getAppSettings = AppComponent.koin.get<GetAppSettings>(),
            activityResultLauncher = updateAppResultLauncher
        )
        // check for chat deep link
        val chatChannelId = intent.getStringExtra("chat_channel_id")
        // A push or deep link carrying chat_channel_id opens the chat overlay directly over
        // whatever screen is shown.
        if (chatChannelId != null) {
            showChatConversationOverlay(chatChannelId)
        }
        // Completes a downloaded update when the activity was launched with the helper's
        // update-downloaded action.
        maybeFinishAppUpdate(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        L.d(TAG, "onNewIntent")
        checkDynamicLink(intent)

        // Reports the push click to CleverTap using the new intent's extras. The safe call skips
        // this when there is no default instance.
        CleverTapAPI.getDefaultInstance(App.instance)?.pushNotificationClickedEvent(intent.extras)
        // check for chat deep link
        val chatChannelId = intent.getStringExtra("chat_channel_id")
        if (chatChannelId != null) {
            showChatConversationOverlay(chatChannelId)
        }
        maybeFinishAppUpdate(intent)
    }

    private fun maybeFinishAppUpdate(intent: Intent?) {
        L.d(TAG, "maybeFinishAppUpdate, intent null: ${intent == null}")
        intent ?: return
        val action = intent.action
        // Only the helper's update-downloaded action triggers completion, and any other action is
        // ignored.
        if (action == updateAppHelper?.ACTION_UPDATE_DOWNLOADED) {
            L.d(TAG, "maybeFinishAppUpdate completing update")
            updateAppHelper?.completeUpdate()
        }
    }

    override fun onStart() {
        super.onStart()
        L.d(TAG, "onStart")
        // Foreground and background are tied to start and stop, not to resume and pause.
        appLifecycle.onForegrounded()
    }

    override fun onResume() {
        super.onResume()
        L.d(TAG, "onResume")
        if (connectionStateMonitor == null) connectionStateMonitor = ConnectionStateMonitor()
        connectionStateMonitor?.start()
        // Runs on every resume so that an update left pending while the app was away is picked up
        // again.
        updateAppHelper?.checkStalledUpdates()
    }

    override fun onPause() {
        super.onPause()
        L.d(TAG, "onPause")
        connectionStateMonitor?.stop()
        connectionStateMonitor = null
    }

    override fun onStop() {
        super.onStop()
        L.d(TAG, "onStop")
        appLifecycle.onBackgrounded()
    }

    override fun onDestroy() {
        super.onDestroy()
        L.d(TAG, "onDestroy")
        // Guards the case where onCreate finished early for a duplicate launcher instance and
        // never built the view.
        if (!::view.isInitialized) return

        view.disposeCompositions()

        NotificationCenter.get().removeObserver(this)

        unsubscribeFromHelpAndSupportUpdates()

        // isFinishing separates a real exit from a configuration change. Only a real exit stops
        // background location and disposes App.
        if (isFinishing) {
            BgLocationService.stop(this)
            App.dispose()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        L.d(TAG, "onRequestPermissionsResult[requestCode:$requestCode][grantResults:${grantResults.toList()}]")
        handleRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        L.d(TAG, "onBackPressed")
        when {
            // The chat overlay is checked first, then the token onboarding overlay, then the open
            // drawer. Only then does the current fragment get the back press.
            chatConversationOverlay?.parent != null -> {
                removeChatConversationOverlay()
            }

            tokenOnboardingOverlay?.parent != null -> {
                // Back inside onboarding is delegated to the view model's current onBackClick,
                // which decides whether to step back or close.
                tokenOnboardingViewModel?.stateFlow?.value?.onBackClick?.invoke()
            }

            isLeftDrawerOpen() -> {
                closeDrawer()
            }

            else -> {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.container)
                // A fragment implementing OsBackPressHandler gets the first chance. If it does not
                // consume the press but dispatcher callbacks are enabled, those callbacks handle
                // it.
                if (fragment is OsBackPressHandler && fragment.onBackPressed()) {
                    return
                } else if (fragment is OsBackPressHandler && onBackPressedDispatcher.hasEnabledCallbacks()) {
                    @Suppress("DEPRECATION")
                    onBackPressedDispatcher.onBackPressed()
                    return
                }

                // Falls back to the default activity behaviour only when the navigation stack has
                // nothing left to pop.
                if (!navController.popBackStack()) {
                    super.onBackPressed()
                }
            }
        }
    }

    // Init/dispose views ----------------------------------------------------------------------------------------------

    fun showLogo() {
        L.d(TAG, "showLogo")

        // Removes any earlier logo so repeated calls do not stack overlays.
        logo?.removeFromParent()
        logo = FrameLayout(this@MainActivity).apply {
            setBackgroundColor(Color.WHITE)

            val img = ImageView(this@MainActivity)
            img.setImageResource(R.drawable.ic_logo_icon_text)
            // Kept invisible until it is positioned, so it never shows at the top before moving.
            img.isInvisible = true
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            addView(img, layoutParams)

            androidContent.addView(
                this,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // Posted so the image has been measured and img.height is known. Example: window
            // height 2000, image 200, status bar 80 gives 1000 - 100 - 80 = 820 as the top margin.
            img.post {
                val top = this@MainActivity.windowHeight() / 2 - img.height / 2 - this@MainActivity.statusBarHeight()

                val lp = img.layoutParams as FrameLayout.LayoutParams
                lp.topMargin = top
                img.layoutParams = lp

                img.isInvisible = false
            }
        }
    }

    fun hideLogo(animate: Boolean = true) {
        L.d(TAG, "hideLogo")

        // Without animation the overlay is removed synchronously.
        if (!animate) {
            logo?.removeFromParent()
            logo = null
            return
        }

        // Fades the logo out over 500 ms and removes it in the end action. When no logo is
        // showing, the chain does nothing.
        logo?.animate()?.alpha(0f)?.setDuration(500L)?.withEndAction {
            logo?.removeFromParent()
            logo = null
        }?.start()
    }

    private fun configureMenu(userName: String?) {
        view.setProfileName(userName)
    }

    fun setPaymentsMenuItemDisabled(disabled: Boolean) {
        view.setPaymentsEnabled(!disabled)
    }

    @Suppress("DEPRECATION")
    fun performHapticFeedbackLongPress() {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    // Trip finished ---------------------------------------------------------------------------------------------------

    fun showTripFinished(tripInfo: UnratedTripInfo) {
        unratedTaskLiveData.value = tripInfo
    }

    // AlertDialog -----------------------------------------------------------------------------------------------------

    fun showAlertDialog(
        title: CharSequence?,
        msg: CharSequence?,
        msgResId: Int?,
        positiveButtonTextResId: Int,
        negativeButtonTextResId: Int?,
        positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener? = null,
    ) {
        // A new dialog with the same message resource as the last one closes the earlier dialog
        // first, so the same message never stacks.
        if (msgResId != null && shownAlertDialogId == msgResId) {
            // dialog already shown
            closeShownAlertDialog()
        }

        val builder = AlertDialog.Builder(this@MainActivity, R.style.AlertDialog)

        if (title != null) builder.setTitle(title)
        if (msg != null) builder.setMessage(msg)
        // Applied after msg, so a resource message replaces text passed in msg when both are
        // given.
        if (msgResId != null) builder.setMessage(msgResId)

        // Not cancelable, so only the buttons can close the dialog. The positive button dismisses
        // it, and the negative button cancels it.
        builder.setCancelable(false)
            .setPositiveButton(positiveButtonTextResId) { di, i ->
                di.dismiss()
                positiveListener?.onClick(di, i)
            }

        if (negativeButtonTextResId != null) {
            builder.setNegativeButton(negativeButtonTextResId) { di, i ->
                di.cancel()
                negativeListener?.onClick(di, i)
            }
        }

        // Replaces the reference to any earlier dialog. That dialog is closed only through the
        // msgResId match above.
        shownAlertDialog = builder.create()
        shownAlertDialog?.show()
        if (msgResId != null) shownAlertDialogId = msgResId
    }

    private fun closeShownAlertDialog() {
        // Cancels only a dialog that is still showing, then drops the reference either way.
        if (shownAlertDialog?.isShowing == true) shownAlertDialog?.cancel()
        shownAlertDialog = null
    }

    // Notification Center ---------------------------------------------------------------------------------------------

    override fun onNotificationReceived(id: Int, vararg args: Any?) {
        // Expects args[0] to be a ResolvableApiException. A missing argument, a wrong type or a
        // failure to start the resolution is caught and logged.
        if (id == NotificationCenter.locationResolutionRequired) {
            L.d(TAG, "onNotificationReceived.locationResolutionRequired")

            try {
                (args[0] as ResolvableApiException).startResolutionForResult(
                    this@MainActivity,
                    1000
                )
            } catch (e: Exception) {
                L.printStackTrace(TAG, e)
            }
        }
    }

    // Callbacks -----------------------------------------------------------------------------------------------------

    private fun setupClickListeners() {
        // Every menu item closes the drawer before acting, so the drawer is not left open over the
        // new screen.
        view.setOnProfileClickListener {
            closeDrawer()
            navController.navigateToProfile()
        }
        view.setOnPaymentClickListener {
            closeDrawer()
            navController.navigateToPayments()
        }
        view.setOnPromoClickListener {
            closeDrawer()
            navController.navigateToPromotions()
        }
        view.setOnTokenClickListener {
            closeDrawer()
            navController.navigateToUsToken()
        }
        // Opens onboarding limited to the registration form instead of navigating to a screen.
        view.setOnTokenRegistrationClickListener {
            closeDrawer()
            showTokenOnboardingOverlay(onlyRegForm = true)
        }
        view.setOnHistoryClickListener {
            closeDrawer()
            navController.navigateToTripHistory()
        }
        view.setOnSupportClickListener {
            closeDrawer()
            navController.openCustomerSupport()
            // Launched on AppComponent.scope rather than lifecycleScope, so the chat session start
            // is not tied to this activity's scope.
            AppComponent.scope.launch { App.instance.openCustomerSupportChatSession() }
        }
        view.setOnLegalClickListener {
            closeDrawer()
            // Opens the legal page through the navigation controller's URL handling.
            navController.navigateToUrl("https://legal.example/et/terms-and-privacy/")
        }
    }

    private fun registerListeners() {
        // Paired with removeObserver in onDestroy.
        NotificationCenter.get().addObserver(this, NotificationCenter.locationResolutionRequired)

        // Observed with this activity as owner. Null values are ignored, and each non-null trip
        // maps field by field onto the trip-finished navigation.
        unratedTaskLiveData.observe(this) { info ->
            if (info != null) navController.navigateToTripFinished(
                tripId = info.tripId,
                isShowTips = info.isTippingAvailable,
                price = info.price,
                currencyCode = info.currencyCode,
                paymentMethodId = info.paymentMethodId,
                driverId = info.driverId,
                driverName = info.driverName,
                driverPhotoUrl = info.driverPhotoUrl,
                driverFavorite = info.driverFavorite,
                driverPhoneNumber = info.driverPhoneNumber,
                tokensAmount = info.tokensAmount,
            )
        }
    }

    // Helpers ---------------------------------------------------------------------------------------------------------

    private fun checkDynamicLink(intent: Intent) {
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pdl: PendingDynamicLinkData? ->
                L.d(TAG, "Check dynamic link. Data: $pdl.")

                // No pending link, or no URI in it, ends the handling quietly.
                val link = pdl?.link ?: return@addOnSuccessListener
                L.d(TAG, "got dynamic link: $link")
                // Uri.getQueryParameter throws on opaque URIs, so only hierarchical links are
                // queried.
                if (link.isHierarchical) {
                    // Blank or missing source and promocode parameters are skipped, and each
                    // parameter is handled independently.
                    link.getQueryParameter("source")?.takeIf { it.isNotBlank() }?.let {
                        appViewModel.handleDeepLinkSourceParam(it)
                    }
                    link.getQueryParameter("promocode")?.takeIf { it.isNotBlank() }?.let {
                        appViewModel.handleDeepLinkPromoCodeParam(it)
                    }
                }
            }
            .addOnFailureListener(this) { e ->
                L.error(TAG, "failed to get dynamic link", e)
            }
    }

    private fun subscribeToAppSettings() {
        // Cancels any earlier collector, so calling this again does not apply settings twice.
        observeAppSettingsJob?.cancel()
        observeAppSettingsJob = AppComponent.koin
            .get<GetAppSettingsFlow>()
            .invoke()
            .filterNotNull()
            .onEach { appSettings ->
                view.setPromoVisible(appSettings.promoFeatureEnabled)
                view.setTokensVisible(appSettings.usTokenFeatureEnabled)
            }.launchIn(lifecycleScope)
    }

    private fun subscribeToProfileChanges() {
        observeProfileJob?.cancel()
        observeProfileJob =
            AppComponent.koin.get<GetProfileFlow>().invoke().onEach { profile -> configureMenu(profile?.fullName) }
                .launchIn(lifecycleScope)
    }

    private fun subscribeToHelpAndSupportUpdates() {
        // Seeds the current count before registering the listener, so the badge is correct before
        // the first callback arrives.
        _supportUnreadCount.value = Intercom.client().unreadConversationCount
        Intercom.client().addUnreadConversationCountListener(unreadConversationCountListener)
        _supportUnreadCount.onEach { supportCount ->
            view.setSupportUnreadCount(supportCount)
        }.launchIn(lifecycleScope)
    }

    private fun unsubscribeFromHelpAndSupportUpdates() {
        Intercom.client().removeUnreadConversationCountListener(unreadConversationCountListener)
    }

    private fun subscribeToTokensMarketplaceNew() {
        // The first collector stores the flag, and the second refreshes the tokens badge whenever
        // the stored value changes.
        AppComponent.koin.get<GetIsNewFeatureFlow>()
            .invoke().onEach { isNew ->
                _tokensMarketplaceNew.value = isNew
            }.launchIn(lifecycleScope)
        _tokensMarketplaceNew.onEach {
            updateUsTokenMenuBadge()
        }.launchIn(lifecycleScope)
    }

    private fun subscribeToTokensMarketplaceHasUnreadMessages() {
        // The count is the connected chat user's: ask for the user to be connected once signed in,
        // not only when a chat screen opens.
        AppComponent.koin.get<ChatService>()
            .also { it.setShouldConnectUser(true) }
            .unreadMessagesCount(ChatType.Marketplace)
            .onEach { count ->
                _tokensMarketplaceHasUnreadMessages.value = count > 0
            }.launchIn(lifecycleScope)
        // Recomputes the tokens badge each time the unread flag changes.
        _tokensMarketplaceHasUnreadMessages.onEach {
            updateUsTokenMenuBadge()
        }.launchIn(lifecycleScope)
    }

    /**
     * Combines the marketplace flags with the registration button's current visibility on the
     * view.
     */
    private fun updateUsTokenMenuBadge() {
        val tokensNew = _tokensMarketplaceNew.value
        val showBadge = _tokensMarketplaceHasUnreadMessages.value
        val dontShowBadgeIfRegButtonVisible =
            tokensNew && !view.tokensRegistrationVisible
        // Example: tokensNew=true with registration hidden shows the badge regardless of unread
        // messages. tokensNew=true with registration visible and no unread messages hides it.
        view.setTokensBadgeVisible(show = if (dontShowBadgeIfRegButtonVisible) true else showBadge)
    }

    private fun subscribeToTokensShowRegistrationButton() {
        AppComponent.koin.get<GetUsTokensDetailsFlow>()
            .invoke().onEach { tokenDetails ->
                _showTokenRegistrationButton.value = tokenDetails?.showRegistrationButton == true
                view.setTokensRegistrationVisible(tokenDetails?.showRegistrationButton == true)
                // Runs after setTokensRegistrationVisible because updateUsTokenMenuBadge reads
                // that visibility from the view.
                updateUsTokenMenuBadge()
                val balanceFormatted =
                    tokenDetails?.totalAmount?.let { UsTokenUiState.formattedTokens(it, true) }
                view.setTokensBalance(balanceFormatted)
            }.launchIn(lifecycleScope)
    }

    // App Update -----------------------------------------------------------------------------------------------------

    fun checkAppUpdate(usageForbidden: Boolean, updateRecommended: Boolean) {
        L.d(
            TAG,
            "checkAppUpdate, usageForbidden=%s, updateRecommended=%s, onSplashOrLogin=%s",
            usageForbidden, updateRecommended, isCurrentFragmentSplashOrSignUpOrSignIn()
        )

        // No update prompt is shown on the splash, sign-up or sign-in screens. Apart from those
        // screens, a forbidden version forces an immediate update even during a trip.
        if (isCurrentFragmentSplashOrSignUpOrSignIn()) return
        if (usageForbidden) {
            startImmediateUpdate()
            return
        }
        val hasActiveTrip = App.repositoryProvider.trip.activeTrip() != null
        L.d(TAG, "checkAppUpdate, hasActiveTrip=%s", hasActiveTrip)
        // A recommended update waits while a trip is active. Example: usageForbidden=false,
        // updateRecommended=true with an active trip does nothing.
        if (hasActiveTrip) return
        if (updateRecommended) {
            startFlexibleUpdate()
        }
    }

    // AppViewModel ----------------------------------------------------------------------------------------------------

    internal fun handleAppUiState(state: AppUiState) {
        L.d(TAG, "handleAppUiState: $state")

        // Logging in cancels a sign-up navigation that is still waiting for the activity to start.
        if (state.isLoggedIn) {
            navigateToSignUpJob?.cancel()
            navigateToSignUpJob = null
        }
    }

    internal suspend fun handleAppUiEvent(event: AppUiEvent) {
        L.d(TAG, "handleAppUiEvent: $event")

        when (event) {
            is AppUiEvent.OnSessionTerminated -> {
                // The user is already on an auth screen, so there is nothing to sign out or
                // navigate away from.
                if (isCurrentFragmentSplashOrSignUpOrSignIn()) return

                // Sign-out is suspended on and finishes before the navigation is scheduled. A
                // navigation already pending is not duplicated.
                disposeOnLogout()
                if (navigateToSignUpJob == null) navigateToSignUpWhenStarted()
            }

            is AppUiEvent.OnError -> showComposeAlert(event.message.asStringOrNull(this) ?: "")
            is AppUiEvent.OnPromoCodeApplied -> {
                TGAlertManager.show(TGAlert.Message(CoreUiR.string.promo_applied_message))
            }

            else -> {
                // not implemented event
            }
        }
    }

    private fun showComposeAlert(message: String) {
        // Removes any earlier alert, so at most one alert overlay is attached.
        removeComposeAlert()
        composeAlertView = ComposeView(this).apply {
            androidContent.addView(
                this,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            setContent {
                val view = this@MainActivity
                MainActivityComposeAlertContent(message, view)()
            }
        }
    }

    internal fun removeComposeAlert() {
        // Disposes the composition before detaching the view. The field is not nulled, so a later
        // call repeats on the old view.
        composeAlertView?.disposeComposition()
        composeAlertView?.removeFromParent()
    }

    //
    // Token Onboarding Overlay ---------------------------------------------------------------------------------------------------
    //

    fun showTokenOnboardingOverlay(onlyRegForm: Boolean = false) {
        // Returns early while an overlay is attached, so a second view model is never created.
        if (tokenOnboardingOverlay?.parent != null) return

        L.d(TAG, "Show token onboarding overlay.")

        // onlyRegForm is passed to the view model as a Koin parameter and also to the content.
        val viewModel: TokenOnboardingViewModel = AppComponent.koin.get(
            parameters = { parametersOf(onlyRegForm) }
        )
        tokenOnboardingViewModel = viewModel

        tokenOnboardingOverlay = ComposeView(this@MainActivity).apply {
            androidContent.addView(
                this,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            setContent { TokenOnboardingThemedContent(viewModel, onlyRegForm, this@MainActivity)() }
        }
    }

    @Suppress("DEPRECATION")
    internal fun removeTokenOnboardingOverlay() {
        L.d(TAG, "Remove token onboarding overlay.")

        try {
            // Hides the keyboard before the overlay's input fields go away. Any failure is printed
            // and ignored, so teardown continues.
            val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }

        // Clears the view model before disposing the composition that uses it.
        tokenOnboardingViewModel?.clear()
        tokenOnboardingViewModel = null

        tokenOnboardingOverlay?.disposeComposition()
        tokenOnboardingOverlay?.removeAllViews()
        tokenOnboardingOverlay?.removeFromParent()
    }

    // Chat Conversation Overlay --------------------------------------------------------------------------------

    private fun showChatConversationOverlay(channelId: String) {
        // Replaces any existing chat overlay, so a second deep link switches to the new channel.
        removeChatConversationOverlay()
        chatConversationOverlay = ComposeView(this).apply {
            androidContent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            setContent { MainActivityChatOverlayContent(channelId, this@MainActivity)() }
        }
    }

    internal fun removeChatConversationOverlay() {
        L.d(TAG, "Remove chat conversation overlay.")

        chatConversationOverlay?.disposeComposition()
        chatConversationOverlay?.removeAllViews()
        chatConversationOverlay?.removeFromParent()
    }

    //
    // Helpers ---------------------------------------------------------------------------------------------------
    //

    private fun showSnackBar(snackBar: InAppMessage.SnackBar) {
        // A message that resolves to null is shown as an empty string. The sound, vibration and
        // dismiss flags are copied as given.
        val message = TGAlert.StringMessage(
            message = snackBar.message.asStringOrNull(this) ?: "",
            soundAndVibrate = snackBar.soundAndVibrate,
            autoDismiss = snackBar.autoDismiss
        )
        TGAlertManager.show(message)
    }

    private suspend fun disposeOnLogout() {
        // Only the settings subscription is stopped on logout, while the profile and menu
        // subscriptions keep running.
        observeAppSettingsJob?.cancel()
        observeAppSettingsJob = null
        // Requires App.appService to implement ApplicationService.Callbacks, because the cast
        // after sign-out throws otherwise.
        App.repositoryProvider.account.signOut()
        (App.appService as ApplicationService.Callbacks).onSignedOut()
    }

    private fun navigateToSignUpWhenStarted() {
        // whenStarted suspends until the lifecycle is at least STARTED, so the navigation never
        // runs while the activity is in the background.
        navigateToSignUpJob = lifecycleScope.launch {
            lifecycle.whenStarted(
                MainActivityNavigateToSignUp(this@MainActivity)
            )
            // Cleared after completion so a later session termination can schedule a new
            // navigation.
            navigateToSignUpJob = null
        }
    }

    internal fun isCurrentFragmentSplashOrSignUpOrSignIn(): Boolean {
        // Checks the fragment the navigation controller reports as current against the three auth
        // and splash types.
        return navController.currentFragment().run {
            this is SplashFragment || this is SignUpFragment || this is SignInFragment
        }
    }

    fun startFlexibleUpdate() {
        updateAppHelper?.startFlexibleUpdate()
    }

    fun startImmediateUpdate() {
        // Passes the failure callback, so a failed immediate update shows the mandatory dialog.
        updateAppHelper?.startImmediateUpdate(immediateUpdateFailed())
    }

    /**
     * Each call builds a fresh lambda. Its positive button retries the immediate update with a new
     * failure callback, so every failure shows the dialog again, and the negative button finishes
     * the activity. Because the dialog uses msgResId, a repeat closes the previous copy first.
     */
    private fun immediateUpdateFailed(): () -> Unit = {
        L.d(TAG, "Show ImmediateAppUpdate failed alert.")
        val onClickListener = DialogInterface.OnClickListener { _, _ ->
            updateAppHelper?.startImmediateUpdate(immediateUpdateFailed())
        }
        showAlertDialog(
            title = null,
            msg = null,
            msgResId = CoreUiR.string.update_app_mandatory_message,
            positiveButtonTextResId = CoreUiR.string.update_app_mandatory_update,
            negativeButtonTextResId = CoreUiR.string.update_app_mandatory_exit,
            positiveListener = onClickListener,
            negativeListener = DialogInterface.OnClickListener { _, _ -> finish() },
        )
    }
}
