/*
 * Shows the active trip in a non-hideable bottom sheet that peeks at a short summary and expands
 * to a full info panel, both drawn by a DetailsCell. Trip details and the driver-favorite flag are
 * pushed into the two public SingleLiveEvent fields and picked up by observers registered in
 * onActivityCreated. The other public methods copy new values into the cell's shortInfoState or
 * fullInfoState. Taps in the cell and sheet movement are forwarded to the optional Delegate. An
 * expand request made before the cell exists is stored and replayed in onResume.
 */
package com.quasavio.ee.presentation.activetrip

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quasavio.ee.business.activetrip.TripDetails
import com.quasavio.ee.presentation.common.BottomSheetFragment
import com.quasavio.ee.shared.core.util.formatEarnedTokens
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripFullInfoUiState
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripShortInfoUiState
import com.quasavio.ee.shared.feature.trip.presentation.ActiveTripUiState
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState
import com.quasavio.ee.ui.common.EmptyBottomSheetCallback
import com.quasavio.ee.ui.common.SingleLiveEvent
import com.quasavio.ee.util.getDp
import com.quasavio.ee.core_ui.R

class DetailsCellFragment : BottomSheetFragment() {

    interface Delegate {
        fun onSlide()
        fun onIdle()
        fun callDriver()
        fun messageDriver()
        fun toggleFavorite()
        fun editDestination()
        fun cancel()
        fun enterCustomTipsAmount(amount: Float)
    }

    /**
     * Built once per fragment instance and reused if the view hierarchy is recreated.
     */
    private lateinit var view: DetailsCell
    private var delegate: Delegate? = null
    /**
     * Set only by expand when the cell does not exist yet, and cleared in onResume after it is
     * used.
     */
    private var expandOnResume: Boolean = false
    /**
     * Written from outside; the private LiveData getters below expose both events read-only to the
     * observers.
     */
    val _tripDetails: SingleLiveEvent<TripDetails?> = SingleLiveEvent()
    val _driverFavorite: SingleLiveEvent<Boolean?> = SingleLiveEvent()
    private val tripDetails: LiveData<TripDetails?>
        get() = _tripDetails
    private val driverFavorite: LiveData<Boolean?>
        get() = _driverFavorite
    /**
     * Once hideEta sets this to false, nothing sets it back, so every later updateEta writes a
     * null eta.
     */
    private var showEta: Boolean = true

    fun getDelegate(): Delegate? {
        return delegate
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    private inner class BottomSheetCallbackImpl(
    ) : EmptyBottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // The cell fades its content as the slide offset changes.
            view.applyAlpha(slideOffset)
            delegate?.onSlide()
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // onIdle fires for every resting state, such as collapsed or expanded, but not while
            // the sheet is being dragged or is settling.
            if (newState != BottomSheetBehavior.STATE_DRAGGING && newState != BottomSheetBehavior.STATE_SETTLING) {
                delegate?.onIdle()
            }

            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Collapsing resets the cell's scroll, so the next expansion starts at the top.
                view.scrollTo(0, 0)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Keeps the existing cell instead of building a new one.
        if (!this::view.isInitialized)
            view = DetailsCell(inflater.context)

        // Paired with disposeCompositions in onDestroyView, so compositions are rebuilt each time
        // the view is created.
        view.createCompositions()
        return makeView(
            inflater,
            view,
            4,
            false,
            0.92F,
            peekHeight = getDp(172F)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet can never be hidden, so it always shows at least the peek height.
        isHideable = false
        this.setCallback(BottomSheetCallbackImpl())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null values are ignored, so a null event leaves the current state unchanged.
        tripDetails.observe(viewLifecycleOwner) { it?.handleDetails() }
        driverFavorite.observe(viewLifecycleOwner) { it?.handleDriverFavorite() }
        view.onShortInfoClickListener = { expand() }
        // copy keeps every displayed value and replaces only the click callbacks, which all
        // forward to the delegate if one is set.
        view.fullInfoState = view.fullInfoState.copy(
            onCallClick = { delegate?.callDriver() },
            onMessageClick = { delegate?.messageDriver() },
            onToggleFavorite = { delegate?.toggleFavorite() },
            onDestinationClick = { delegate?.editDestination() },
            onTipsCustomAmountClick = { amount -> delegate?.enterCustomTipsAmount(amount) },
            onCancelClick = { delegate?.cancel() },
        )
    }

    override fun onResume() {
        super.onResume()
        if (expandOnResume)
            expand()
        // Cleared on every resume so a deferred expansion happens only once.
        expandOnResume = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::view.isInitialized)
            view.disposeCompositions()
    }

    fun collapse() {
        state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun expand() {
        // The view is not created yet, so expansion is deferred until onResume
        if (!this::view.isInitialized) {
            expandOnResume = true
        } else {
            // Posting puts the state change in the view's message queue, so it runs later rather
            // than inside the current call.
            view.post { state = BottomSheetBehavior.STATE_EXPANDED }
        }
    }

    fun setCancelButtonHidden(hidden: Boolean) {
        if (this::view.isInitialized)
            // hidden=true gives cancelVisible=false. Calls made before the cell exists are
            // dropped.
            view.fullInfoState = view.fullInfoState.copy(cancelVisible = !hidden)
    }

    fun handleUiState(state: ActiveTripUiState) {
        // Reads view without an initialization check, so this must be called only after
        // onCreateView. A null address falls back to a localized placeholder.
        val destination = state.destinationAddress ?: resources.getString(R.string.task_label_where_going)
        view.fullInfoState = view.fullInfoState.copy(
            destination = destination
        )
    }

    fun handleTipsState(tipsState: TipsUiState?) {
        view.fullInfoState = view.fullInfoState.copy(
            tipsState = tipsState
        )
    }

    fun updateEta(minutes: Int) {
        // For example, 5 minutes gives "5 " followed by the localized minutes label. The same
        // value goes to both the short and the full state.
        val eta = if (!showEta) {
            null
        } else {
            "${minutes} ${getString(R.string.min)}"
        }
        view.shortInfoState = view.shortInfoState.copy(
            eta = eta
        )
        view.fullInfoState = view.fullInfoState.copy(
            eta = eta
        )
    }

    fun hideEta() {
        showEta = false
        view.shortInfoState = view.shortInfoState.copy(
            eta = null
        )
        view.fullInfoState = view.fullInfoState.copy(
            eta = null
        )
    }

    private fun TripDetails.handleDetails() {
        // For example, description "Red sedan" and a null plate give "Red sedan\n", which is
        // trimmed to "Red sedan". If both are null, the result is "". If both are set, they stay
        // on separate lines.
        val carInfo = (this.carDescription ?: "") + '\n' +
                (this.carNumberPlate ?: "")
        val clearedCarInfo = carInfo
            .removePrefix("\n")
            .removeSuffix("\n")
        view.shortInfoState = view.shortInfoState.copy(
            carInfo = clearedCarInfo,
            carPhotoUrl = this.carPhotoSmallUrl
        )
        view.fullInfoState = view.fullInfoState.copy(
            carInfo = clearedCarInfo,
            carPhotoUrl = this.carPhotoSmallUrl,
            driverName = this.driverName,
            driverPhotoUrl = this.driverPhotoSmallUrl,
            price = this.priceText,
            tokensAmount = this.tokensAmount?.formatEarnedTokens(),
            shareVisible = this.shareLink != null,
            onShareClick = {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareLink)
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
            },
        )
        // A null language list shows as empty.
        view.languagesState = this.driverLanguages ?: emptyList()
        view.fullInfoState = view.fullInfoState.copy(
            comment = this.comment
        )
    }

    private fun Boolean.handleDriverFavorite() {
        // The receiver is the favorite flag from driverFavorite.
        view.fullInfoState = view.fullInfoState.copy(
            driverFavorite = this
        )
    }

    companion object {
        const val TAG = "DetailsCellFragment"

        fun create(): DetailsCellFragment {
            // Returns a new instance with no arguments.
            return DetailsCellFragment()
        }
    }
}
