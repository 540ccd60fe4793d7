/*
 * Builds an active-trip detail panel entirely in code. Each child view is created with an id and
 * added to this ConstraintLayout, then positioned by one ConstraintSet that is cloned from the
 * layout and applied once at the end of init. Two FrameLayouts host Compose content: one holds a
 * comment cell, the other a footer with tip buttons and cancel/share actions. The footer's inputs
 * live in a single Compose-observed FooterState, and every setter replaces it with a copy, so each
 * setter call recomposes the footer. Nothing from Compose appears until createCompositions runs,
 * and disposeCompositions removes it again.
 */
package com.quasavio.ee.presentation.activetrip

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.makeramen.roundedimageview.RoundedImageView
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.isRightToLeft
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.fontMontserratBold
import com.quasavio.ee.presentation.fontMontserratSemiBold
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setBottomToBottomConstraint
import com.quasavio.ee.presentation.setBottomToTopConstraint
import com.quasavio.ee.presentation.setConstraintsToView
import com.quasavio.ee.presentation.setElevationCompat
import com.quasavio.ee.presentation.setEndToEndConstraint
import com.quasavio.ee.presentation.setEndToStartConstraint
import com.quasavio.ee.presentation.setStartToEndConstraint
import com.quasavio.ee.presentation.setStartToStartConstraint
import com.quasavio.ee.presentation.setTopToBottomConstraint
import com.quasavio.ee.presentation.setTopToTopConstraint
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.shared.trip.presentation.tips.TipsUiState
import com.quasavio.ee.trip.ui.active_trip.ActiveTripFooter
import com.quasavio.ee.trip.ui.comment.CommentCell
import com.quasavio.ee.trip.ui.tips.TipsButtons
import com.quasavio.ee.ui.bubbles.details.LanguagesCell
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf
import kotlin.math.roundToInt

class FullInfoCell(context: Context) : ConstraintLayout(context) {
    /**
     * Immutable bundle of everything the footer composable reads. With the defaults, the tips row
     * is absent, cancel is visible, share is hidden and all callbacks do nothing until a setter
     * replaces them.
     */
    private data class FooterState(
        val tipsState: TipsUiState? = null,
        val isCancelVisible: Boolean = true,
        val isShareVisible: Boolean = false,
        val onCustomTipsAmountClick: (amount: Float) -> Unit = {},
        val onCancelClick: () -> Unit = {},
        val onShareClick: () -> Unit = {}
    )

    /**
     * Because this is backed by mutableStateOf, reading footerState inside the footer composition
     * subscribes to it, and assigning a new copy schedules a recomposition. Each setter below
     * copies the current value and changes one field, so the other fields survive, even when the
     * setters run before createCompositions.
     */
    private var footerState: FooterState by mutableStateOf(FooterState())

    /**
     * Passing null drops the TipsButtons row on the next recomposition, because the footer only
     * emits that row when tipsState is non-null.
     */
    fun setTipsState(tipsState: TipsUiState?) {
        footerState = footerState.copy(tipsState = tipsState)
    }

    /**
     * The listener receives the amount reported by TipsButtons. It is only reachable while
     * tipsState is non-null.
     */
    fun setOnCustomTipsAmountClickListener(listener: (amount: Float) -> Unit) {
        footerState = footerState.copy(onCustomTipsAmountClick = listener)
    }

    /**
     * Passed through unchanged as ActiveTripFooter's isCancelVisible.
     */
    fun setCancelTripVisible(visible: Boolean) {
        footerState = footerState.copy(isCancelVisible = visible)
    }

    fun setShareTripVisible(visible: Boolean) {
        footerState = footerState.copy(isShareVisible = visible)
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        footerState = footerState.copy(onCancelClick = listener)
    }

    /**
     * Stored as onShareClick and handed to ActiveTripFooter on the next recomposition.
     */
    fun setOnSharedClickListener(listener: () -> Unit) {
        footerState = footerState.copy(onShareClick = listener)
    }

    /**
     * Also snapshot state, so assigning it recomposes the comment container. When it is null, the
     * composition emits no CommentCell.
     */
    var comment: String? by mutableStateOf(null)

    /**
     * All of these are assigned exactly once in init. They are public so the owner can fill in
     * text and images and attach listeners.
     */
    val dragger: View
    val carPhoto: RoundedImageView
    val tripPrice: TextView
    val carNumber: TextView
    val carLicenseNumber: TextView
    val driverPhoto: RoundedImageView
    val company: TextView
    val carDescription: TextView
    val favorite: ImageButton
    val driverName: TextView
    val languages: LanguagesCell
    val driverLicense: TextView
    val btnCall: ImageButton
    val btnMessage: ImageButton
    /**
     * Private because its content comes only from the comment property through createCompositions.
     */
    private val commentContainer: FrameLayout
    val tvDestination: TextView
    val btnDestination: Button

    private val footerContainer: FrameLayout

    init {
        // The corner radius of 100dp is far larger than the 5dp height set later, so both ends of
        // the handle are fully rounded.
        dragger = View(context).apply {
            // Every child gets an id before ConstraintSet.clone runs, because ConstraintSet tracks
            // views by id and clone rejects children that have none.
            id = R.id.v1
            setBackgroundCompat(shapeDrawable(Colors.PULL_BAR_HANDLE, getDpf(100f)))
        }

        carPhoto = RoundedImageView(context).apply {
            id = R.id.iv1
        }

        tripPrice = TextView(context)
            .apply {
                id = R.id.tv1
                setTextColor(Colors.BRAND_PURPLE)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                typeface = fontMontserratBold(context)
            }

        carNumber = TextView(context).apply {
            id = R.id.tv2
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            setTextColor(Colors.BRAND_PURPLE)
            // The 12.5dp radius is half of the 25dp height the plate gets from the constraint set,
            // which gives it a pill shape. The 9dp side padding is matched by carLicenseNumber's
            // end margin below.
            setPadding(getDp(9f), 0, getDp(9f), 0)
            setGravity(Gravity.CENTER)
            setTypeface(fontMontserratBold(context))
            setBackgroundCompat(
                shapeDrawable(Color.WHITE, getDpf(12.5f))
            )
        }

        carLicenseNumber = TextView(context).apply {
            id = R.id.tv8
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Color.argb(255, 126, 126, 126))
            setMaxLines(1)
            setTypeface(fontMontserratSemiBold(context))
        }

        driverPhoto = RoundedImageView(context).apply {
            id = R.id.iv2
            scaleType = ImageView.ScaleType.CENTER_CROP
            cornerRadius = getDpf(36.5f)
        }

        company = TextView(context).apply {
            id = R.id.tv3
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Color.argb(255, 126, 126, 126))
            setMaxLines(1)
            gravity = Gravity.START
            ellipsize = TextUtils.TruncateAt.END
            typeface = fontMontserratSemiBold(context)
        }

        carDescription = TextView(context).apply {
            id = R.id.tv4
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(Color.BLACK)
            gravity = Gravity.START
            setMaxLines(1)
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
            typeface = fontMontserratBold(context)
        }

        favorite = ImageButton(context).apply {
            id = R.id.btn1
            scaleType = ImageView.ScaleType.FIT_XY
            setPadding(getDp(3f), getDp(3f), getDp(3f), getDp(3f))
            setBackgroundCompat(shapeDrawable(Color.WHITE, getDpf(24f)))
        }

        driverName = TextView(context).apply {
            id = R.id.tv5
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(Color.BLACK)
            setMaxLines(1)
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.START
            typeface = fontMontserratSemiBold(context)
        }

        languages = LanguagesCell(context).apply {
            id = R.id.v2
        }

        driverLicense = TextView(context).apply {
            id = R.id.tv6
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Color.argb(255, 126, 126, 126))
            setMaxLines(1)
            gravity = Gravity.START
            typeface = fontMontserratSemiBold(context)
        }

        btnCall = ImageButton(context).apply {
            id = R.id.btn2
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_call_black_24dp)
            // The 47dp radius equals the button's 47dp side length in the constraint set, so the
            // grey background is rounded all round.
            setBackgroundCompat(shapeDrawable(Color.argb(255, 245, 245, 245), getDpf(47f)))
        }

        btnMessage = ImageButton(context).apply {
            id = R.id.btn3
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_message_black_24dp)
            setBackgroundCompat(shapeDrawable(Color.argb(255, 245, 245, 245), getDpf(47f)))
        }

        commentContainer = FrameLayout(context).apply {
            id = R.id.v4
        }

        tvDestination = TextView(context).apply {
            id = R.id.tv7
            setTextColor(Color.BLACK)
            setText(R.string.task_label_destination)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            typeface = fontMontserratSemiBold(context)
        }

        btnDestination = Button(context).apply {
            id = R.id.btn4
            setText(R.string.task_label_where_going)
            isAllCaps = false
            setTextColor(Color.BLACK)
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            typeface = fontMontserratSemiBold(context)
            compoundDrawablePadding = getDp(8f)
            gravity = Gravity.CENTER_VERTICAL or Gravity.START
            // In right-to-left layouts the pin icon moves to the right, and the padding is
            // mirrored so the wide 63dp gap always sits on the end side. That gap leaves room for
            // tripPrice, which is constrained inside the button's end edge.
            if (isRightToLeft()) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_point_end_14, 0)
                setPadding(getDp(63f), getDp(8f), getDp(11f), getDp(8f))
            } else {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_point_end_14, 0, 0, 0)
                setPadding(getDp(11f), getDp(8f), getDp(63f), getDp(8f))
            }
            setBackgroundCompat(shapeDrawable(Color.argb(255, 244, 244, 244), getDpf(7f)))
            // Removing the state list animator and setting elevation to 0 stops the default Button
            // from raising a shadow when pressed, so it stays flat against its grey shape.
            stateListAnimator = null
            setElevationCompat(this, 0f)
        }

        footerContainer = FrameLayout(context).apply { id = R.id.v3 }

        // The order of addView sets the drawing order, since later children draw on top. tripPrice
        // is added after btnDestination so the price draws over the button, and favorite is added
        // after carPhoto so it draws over the photo.
        addView(dragger)
        addView(carDescription)
        addView(company)
        addView(carNumber)
        addView(carLicenseNumber)
        addView(carPhoto)
        addView(favorite)
        addView(driverPhoto)
        addView(driverName)
        addView(languages)
        addView(driverLicense)
        addView(btnCall)
        addView(btnMessage)
        addView(commentContainer)
        addView(tvDestination)
        addView(btnDestination)
        addView(tripPrice)
        addView(footerContainer)

        // clone copies the current layout params of every child. The calls below then overwrite
        // each view's size and anchors, and nothing takes effect until applyTo at the end of init.
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        // An anchor of 0 is ConstraintSet.PARENT_ID, so start and end to the parent center the
        // handle horizontally.
        constraintSet.setWidthAndHeight(dragger, getDp(50f), getDp(5f))
        constraintSet.setStartToStartConstraint(dragger, 0)
        constraintSet.setEndToEndConstraint(dragger, 0)
        constraintSet.setTopToTopConstraint(dragger, 0, getDp(15f))

        // A size of 0 is ConstraintSet's MATCH_CONSTRAINT value, so the description stretches
        // between its anchors. Its end stops 10dp before carNumber, so a long description
        // ellipsizes before it reaches the plate.
        constraintSet.setWidthAndHeight(carDescription, 0)
        constraintSet.setConstraintsToView(
            source = carDescription,
            start = carPhoto,
            sMargin = getDp(12f),
            top = dragger,
            tMargin = getDp(28f)
        )
        constraintSet.setEndToStartConstraint(carDescription, carNumber, getDp(10f))

        constraintSet.setWidthAndHeight(company, 0)
        constraintSet.setConstraintsToView(source = company, start = carDescription, end = carDescription)
        // company shares carDescription's horizontal span and sits 1dp below it.
        constraintSet.setTopToBottomConstraint(company, carDescription, getDp(1f))

        constraintSet.setWidthAndHeight(carNumber, height = getDp(25f))
        // The plate's end is inset 12dp from the photo's end, and its bottom lines up with the
        // description's bottom, so both share one row above the photo.
        constraintSet.setConstraintsToView(source = carNumber, end = carPhoto, eMargin = getDp(12f), bottom = carDescription)

        constraintSet.setWidthAndHeight(carLicenseNumber)
        constraintSet.setTopToBottomConstraint(carLicenseNumber, carNumber, getDp(1f))
        // The 9dp end margin matches the plate's inner padding, so the licence text lines up with
        // the plate text rather than with the plate's edge.
        constraintSet.setEndToEndConstraint(carLicenseNumber, carNumber, getDp(9f))

        // Car photo spans 96% of the screen width with a 16:9 aspect ratio
        val width: Int = (Device.screenWidth() * 0.96f).roundToInt()
        // Example: a screen width of 1080 gives width = round(1036.8) = 1037, and height =
        // round(1037 / 16 * 9) = round(583.3125) = 583.
        val height: Int = ((width / 16f) * 9f).roundToInt()

        // This is a fixed size rather than a match-constraint size, centered by its start and end
        // anchors to the parent. Many rows align to the photo's edges, so it defines the content
        // column.
        constraintSet.setWidthAndHeight(carPhoto, width, height)
        constraintSet.setStartToStartConstraint(carPhoto, 0)
        constraintSet.setEndToEndConstraint(carPhoto, 0)
        constraintSet.setTopToBottomConstraint(carPhoto, company, getDp(10f))

        constraintSet.setWidthAndHeight(favorite, getDp(24f), getDp(24f))
        // The end and bottom anchors point at carPhoto's own end and bottom, so the button sits
        // inside the photo's bottom-end corner, 12dp from the end and 13dp from the bottom.
        constraintSet.setConstraintsToView(source = favorite, end = carPhoto, eMargin = getDp(12f), bottom = carPhoto, bMargin = getDp(13f))

        constraintSet.setWidthAndHeight(driverPhoto, getDp(55f), getDp(55f))
        constraintSet.setStartToStartConstraint(driverPhoto, carPhoto, getDp(12f))
        // The driver row starts 17dp below the photo, inset 12dp from the photo's start edge.
        constraintSet.setTopToBottomConstraint(driverPhoto, carPhoto, getDp(17f))

        constraintSet.setWidthAndHeight(driverName, 0)
        constraintSet.setStartToStartConstraint(driverName, languages)
        constraintSet.setEndToStartConstraint(driverName, btnCall, getDp(8f))
        // The languages row is centered vertically on driverPhoto. The name hangs 2dp above it and
        // the licence 5dp below it, so the three rows stack around the photo's middle.
        constraintSet.setBottomToTopConstraint(driverName, languages, getDp(2f))

        constraintSet.setWidthAndHeight(languages, 0)
        constraintSet.setStartToEndConstraint(languages, driverPhoto, getDp(14f))
        constraintSet.setEndToStartConstraint(languages, btnCall, getDp(5f))
        constraintSet.setTopToTopConstraint(languages, driverPhoto.id)
        constraintSet.setBottomToBottomConstraint(languages, driverPhoto.id)

        constraintSet.setWidthAndHeight(driverLicense, 0)
        constraintSet.setStartToStartConstraint(driverLicense, languages)
        constraintSet.setTopToBottomConstraint(driverLicense, languages, getDp(5f))

        constraintSet.setWidthAndHeight(btnCall, getDp(47f), getDp(47f))
        // btnMessage is pinned 7dp inside the photo's end edge, and btnCall sits 18dp before it.
        // Both are centered vertically on driverPhoto. Name and languages end before btnCall so
        // they cannot overlap the buttons.
        constraintSet.setEndToStartConstraint(btnCall, btnMessage, getDp(18f))
        constraintSet.setTopToTopConstraint(btnCall, driverPhoto.id)
        constraintSet.setBottomToBottomConstraint(btnCall, driverPhoto.id)

        constraintSet.setWidthAndHeight(btnMessage, getDp(47f), getDp(47f))
        constraintSet.setEndToEndConstraint(btnMessage, carPhoto, getDp(7f))
        constraintSet.setTopToTopConstraint(btnMessage, driverPhoto.id)
        constraintSet.setBottomToBottomConstraint(btnMessage, driverPhoto.id)

        constraintSet.setWidthAndHeight(commentContainer, 0)
        constraintSet.setStartToStartConstraint(commentContainer, 0)
        constraintSet.setEndToEndConstraint(commentContainer, 0)
        // Full width, directly under the driver photo with no margin. The 24dp padding of the
        // comment composable supplies the spacing.
        constraintSet.setTopToBottomConstraint(commentContainer, driverPhoto)

        constraintSet.setWidthAndHeight(tvDestination)
        constraintSet.setStartToStartConstraint(tvDestination, btnDestination)
        constraintSet.setTopToBottomConstraint(tvDestination, commentContainer, getDp(24f))

        constraintSet.setWidthAndHeight(btnDestination, 0, getDp(50f))
        constraintSet.setTopToBottomConstraint(btnDestination, tvDestination, getDp(4f))
        // startId and endId of 0 anchor the button to the parent, 24dp in from each side.
        constraintSet.setConstraintsToView(
            source = btnDestination,
            startId = 0,
            sMargin = getDp(24f),
            endId = 0,
            eMargin = getDp(24f)
        )

        constraintSet.setWidthAndHeight(tripPrice)
        // The price sits 17dp inside the button's end edge, within its 63dp end padding, and is
        // centered vertically on the button.
        constraintSet.setEndToEndConstraint(tripPrice, btnDestination, getDp(17f))
        constraintSet.setTopToTopConstraint(tripPrice, btnDestination.id)
        constraintSet.setBottomToBottomConstraint(tripPrice, btnDestination.id)

        constraintSet.setWidthAndHeight(footerContainer, 0)
        constraintSet.setStartToStartConstraint(footerContainer, 0)
        constraintSet.setEndToEndConstraint(footerContainer, 0)
        constraintSet.setTopToBottomConstraint(footerContainer, btnDestination)
        // The footer is anchored to both btnDestination and the parent bottom with a 45dp margin,
        // which ties the vertical chain that starts at the handle to the layout's bottom.
        constraintSet.setBottomToBottomConstraint(footerContainer, 0, getDp(45f))

        constraintSet.applyTo(this)
    }

    /**
     * Each container gets Compose content that reads comment and footerState. Later property or
     * setter changes recompose it without calling this again, and disposeCompositions removes what
     * this adds from the same two containers.
     */
    fun createCompositions() {
        commentContainer.addComposeView {
            ForusTheme {
                // A null comment emits nothing inside the theme, so no comment cell is shown.
                comment?.let {
                    CommentCell(
                        modifier = Modifier
                            .padding(
                                start = 24.dp,
                                top = 24.dp,
                                end = 24.dp,
                                bottom = 0.dp,
                            ),
                        comment = it,
                        3
                    )
                }
            }
        }
        footerContainer.addComposeView {
            ForusTheme {
                Column {
                    // The tips row is only emitted when tipsState is non-null, and the Column
                    // places it above the footer actions.
                    footerState.tipsState?.let { tipsState ->
                        TipsButtons(
                            state = tipsState,
                            onCustomAmountClick = footerState.onCustomTipsAmountClick,
                        )
                    }
                    // This is always emitted, whatever tipsState holds.
                    ActiveTripFooter(
                        isCancelVisible = footerState.isCancelVisible,
                        isShareVisible = footerState.isShareVisible,
                        onCancelClick = footerState.onCancelClick,
                        onShareClick = footerState.onShareClick
                    )
                }
            }
        }
    }

    /**
     * Only the Compose views are removed. comment and footerState stay on the cell, so a later
     * createCompositions shows the last values that were set.
     */
    fun disposeCompositions() {
        commentContainer.removeComposeViews()
        footerContainer.removeComposeViews()
    }
}
