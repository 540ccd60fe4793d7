/*
 * Shows the finished-trip screen as a Compose view inside a fragment, with an overlay for entering
 * a custom tip amount stacked above it. onCreate reads trip and driver details from the arguments
 * bundle written by create, builds the view model parameters and starts collecting one-shot UI
 * events. onCreateView then builds the two stacked layers, and onViewCreated mounts the Compose
 * screen, which renders the view model's state flow. Events start a call to the driver, open the
 * tip overlay, or close the screen after an exit animation. Toggling a favorite updates both this
 * screen's view model and the trip-history view model.
 */
package com.quasavio.ee.presentation.tripfinished

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.quasavio.ee.AppComponent
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.feature.trip.tips.AddCustomAmountOverlay
import com.quasavio.ee.hideKeyboard
import com.quasavio.ee.presentation.BaseFragment
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.presentation.triphistory.MyTripsViewViewModel
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.feature.trip.presentation.FinishedTripUiEvent
import com.quasavio.ee.shared.feature.trip.presentation.FinishedTripViewModel
import com.quasavio.ee.shared.trip.presentation.tips.TipsConfig
import com.quasavio.ee.trip.ui.finished_trip.FinishedTripScreen
import com.quasavio.ee.ui.util.Util
import com.quasavio.ee.util.log.L
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

class TripFinishedFragment : BaseFragment() {

    private lateinit var viewModel: FinishedTripViewModel

    private lateinit var tripsViewModel: MyTripsViewViewModel

    /**
     * Compose state read by the screen, so setting it recomposes the screen. It is only set to
     * true, on OnClose, just before the delayed pop.
     */
    var runOutAnimation by mutableStateOf(false)
        private set

    private lateinit var mainContainer: FrameLayout
    private lateinit var tipsCustomAmountOverlay: AddCustomAmountOverlay

    private var containerView: FrameLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameLayout {
        // A FrameLayout draws its children in the order they are added, so the tip overlay, added
        // second, sits above the main container.
        val mainLayout = FrameLayout(inflater.context)

        mainContainer = FrameLayout(inflater.context).apply {
        id = R.id.container2 }

        mainLayout.addView(mainContainer, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        tipsCustomAmountOverlay = AddCustomAmountOverlay(inflater.context).apply {
            id = R.id.container3 }
        mainLayout.addView(tipsCustomAmountOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mainLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // A clickable root consumes touches that reach it, so they do not fall through to views
        // behind this fragment.
        mainLayout.isClickable = true
        mainLayout.isFocusable = true

        containerView = mainLayout
        return mainLayout
    }
    override fun onDestroyView() {
        // Both layers are cleared and the overlay hidden before the base class tears down the
        // view.
        mainContainer.removeComposeViews()
        mainContainer.removeAllViews()
        tipsCustomAmountOverlay.hide()
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // viewModel is already set here because onCreate runs before onViewCreated. collectAsState
        // recomposes the screen whenever stateFlow emits.
        mainContainer.addComposeView {
            val state = viewModel.stateFlow.collectAsState()
            ForusTheme {
                FinishedTripScreen(
                    state = state.value,
                    runOutAnimation = runOutAnimation,
                    onToggleFavorite = ::onToggleFavorite
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no bundle was set, so this fragment has to be built through
        // create.
        val args = requireArguments()
        val tripId = args.getLong(KEY_TRIP_ID)
        val isShowTips = args.getBoolean(KEY_IS_SHOW_TIPS)
        // Bundle getters for primitives return a default such as 0 when the key is absent. The
        // containsKey checks turn a missing key into null, and create writes these keys only for
        // non-null values, so a real 0 stays distinct from no value.
        val price: Float? = if (args.containsKey(KEY_PRICE)) args.getFloat(KEY_PRICE) else null
        val currencyCode: String? = args.getString(KEY_CURRENCY_CODE)
        val paymentMethodId: Int? = if (args.containsKey(KEY_PAYMENT_METHOD_ID)) args.getInt(KEY_PAYMENT_METHOD_ID) else null
        val driverId: Long? = if (args.containsKey(KEY_DRIVER_ID)) args.getLong(KEY_DRIVER_ID) else null
        val driverName: String? = args.getString(KEY_DRIVER_NAME)
        val driverPhotoUrl: String? = args.getString(KEY_DRIVER_PHOTO_URL)
        val driverFavorite: Boolean? = if (args.containsKey(KEY_DRIVER_FAVORITE)) args.getBoolean(KEY_DRIVER_FAVORITE) else null
        val driverPhoneNumber: String? = args.getString(KEY_DRIVER_PHONE)
        val tripTokensAmount: Float? = if (args.containsKey(KEY_TOKENS_AMOUNT)) args.getFloat(KEY_TOKENS_AMOUNT) else null

        L.d(TAG, "onCreate[showTips:$isShowTips]")
        // Scoped to this fragment, so the same trip-history view model is returned for as long as
        // the fragment lives.
        tripsViewModel = ViewModelProvider(
            this,
            MyTripsViewViewModel.FACTORY(serviceProvider.tripHistory())
        )[MyTripsViewViewModel::class.java]

        // A tips config is built only when tips should be shown. It receives the raw currency
        // code, which may be null, and fixed values for the remaining fields.
        val tipsConfig = if(isShowTips) TipsConfig(
            tripId,
            0f,
            currencyCode,
            true,
            false
            ) else null

        // A missing currency code falls back to the code of Currency.none here, unlike tipsConfig
        // and the overlay, which get the raw value.
        val params = FinishedTripViewModel.Params(
            tripId = tripId,
            price = price,
            currencyCode = currencyCode ?: Currency.none.code,
            paymentMethodId = paymentMethodId,
            driverId = driverId,
            driverName = driverName,
            driverPhotoUrl = driverPhotoUrl,
            driverFavorite = driverFavorite,
            driverPhoneNumber = driverPhoneNumber,
            tokensAmount = tripTokensAmount,
            tipsConfig = tipsConfig,
        )
        viewModel = AppComponent.koin.get<FinishedTripViewModel> { parametersOf(params) }
        // flowWithLifecycle collects only while the fragment is at least STARTED and restarts
        // collection on each start. launchIn ties the collector to the fragment's lifecycle, not
        // the view's.
        viewModel.eventFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { event ->
                when (event) {
                    is FinishedTripUiEvent.OnCallDriver -> {
                        Util.initiateCall(requireContext(), event.number)
                    }

                    is FinishedTripUiEvent.OnOpenTipsCustomAmount -> {
                        onTipsCustomAmountClick(event.amount)
                    }

                    // The flag starts the exit animation first. The pop runs 350 ms later, and it
                    // is cancelled if lifecycleScope ends before then.
                    FinishedTripUiEvent.OnClose -> {
                        runOutAnimation = true

                        lifecycleScope.launch {
                            delay(350)
                            navController?.popBackStack()
                        }
                    }
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Back only hides the tip overlay when it is open. It returns true whether or not the overlay
     * was open.
     */
    override fun onBackPressed(): Boolean {
        L.d(TAG, "onBackPressed")
        if(tipsCustomAmountOverlay.isDisplayed()){
            tipsCustomAmountOverlay.hide()
        }
        return true
    }


    /**
     * Opens the overlay prefilled with the given amount. The currency is read again from the
     * arguments and can be null.
     */
    private fun onTipsCustomAmountClick(amount: Float) {
        val tripArgs = arguments
        tipsCustomAmountOverlay.show(
            amount,
            tripArgs?.getString(KEY_CURRENCY_CODE),
            { // onClose
                // Closing hides the keyboard before the overlay, and nothing is sent to the view
                // model.
                L.d(TAG, "Navigate up from custom tips amount")
                hideKeyboard()
                tipsCustomAmountOverlay.hide()
            },
            { // onConfirm
                L.d(TAG, "Custom tips amount confirmed")
                hideKeyboard()
                tipsCustomAmountOverlay.hide()
                // The state is read when the amount is confirmed, not when the overlay opened. If
                // tipsState or its callback is null, the confirmed amount is dropped.
                val tipState = viewModel.stateFlow.value.tipsState
                tipState?.onCustomAmountConfirm?.invoke(it)
            }
        )
    }

    /**
     * Does nothing when the state has no driver id. Otherwise the screen is flipped at once and
     * the old value goes to the trip-history view model. For example, if isFavorite is false, the
     * screen is set to true and toggleDriverFavorite(id, false) is called.
     */
    fun onToggleFavorite(){
        val driverId = viewModel.stateFlow.value.driverId

        driverId?.let {
            val isFavorite = viewModel.stateFlow.value.driverFavorite

            viewModel.setDriverFavorite(!isFavorite)

            tripsViewModel.toggleDriverFavorite(it, isFavorite)
        }
    }

    companion object {

        private const val TAG = "TripFinishedFragment"
        /**
         * These keys are shared by create, which writes them, and onCreate, which reads them back,
         * so both sides have to use the same names.
         */
        private const val KEY_TRIP_ID = "extra.trip_id"
        private const val KEY_PRICE = "extra.price"
        private const val KEY_CURRENCY_CODE = "extra.currency_code"
        private const val KEY_IS_SHOW_TIPS = "extra.is_show_tips"
        private const val KEY_PAYMENT_METHOD_ID = "extra.payment_method_id"
        private const val KEY_DRIVER_ID = "extra.driver_id"
        private const val KEY_DRIVER_NAME = "extra.driver_name"
        private const val KEY_DRIVER_PHOTO_URL = "extra.driver_photo_url"
        private const val KEY_DRIVER_FAVORITE = "extra.driver_favorite"
        private const val KEY_DRIVER_PHONE = "extra.driver_phone"
        private const val KEY_TOKENS_AMOUNT = "extra.tokens_amount"

        /**
         * The trip id, show-tips flag and currency code are always written, and a null currency is
         * stored as null. The other values are written only when non-null, so onCreate sees them
         * as missing and turns them back into null.
         */
        fun create(
            tripId: Long,
            isShowTips: Boolean,
            price: Float?,
            currencyCode: String?,
            paymentMethodId: Int?,
            driverId: Long?,
            driverName: String?,
            driverPhotoUrl: String?,
            driverFavorite: Boolean?,
            driverPhoneNumber: String?,
            tokensAmount: Float?
        ): TripFinishedFragment {
            val fragment = TripFinishedFragment()
            val args = Bundle()
            args.putLong(KEY_TRIP_ID, tripId)
            if (price != null) {
                args.putFloat(KEY_PRICE, price)
            }
            args.putBoolean(KEY_IS_SHOW_TIPS, isShowTips)
            args.putString(KEY_CURRENCY_CODE, currencyCode)

            paymentMethodId?.let { args.putInt(KEY_PAYMENT_METHOD_ID, it) }
            driverId?.let { args.putLong(KEY_DRIVER_ID, it) }
            driverName?.let { args.putString(KEY_DRIVER_NAME, it) }
            driverPhotoUrl?.let { args.putString(KEY_DRIVER_PHOTO_URL, it) }
            driverFavorite?.let { args.putBoolean(KEY_DRIVER_FAVORITE, it) }
            driverPhoneNumber?.let { args.putString(KEY_DRIVER_PHONE, it) }
            tokensAmount?.let { args.putFloat(KEY_TOKENS_AMOUNT, it) }

            fragment.arguments = args
            return fragment
        }
    }
}
