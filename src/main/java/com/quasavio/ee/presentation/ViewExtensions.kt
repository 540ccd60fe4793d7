/*
 * Extension functions and properties that shorten everyday Android view work: window flags and
 * sizes, visibility toggles, ConstraintSet wiring, fonts, Glide image loading, drawables, a shake
 * animation, an EditText clear button and Compose hosting. shapeDrawable is the core builder:
 * applyCardStyle and statesShapeDrawable call it, and Array<Corner>.radii turns a corner set into
 * per-corner radii for it. embed combines setWidthAndHeight and setConstraintsToView, and like the
 * other ConstraintSet helpers it only records constraints in the set. The clear-button functions
 * keep their state in the EditText's right compound drawable, which the touch handler reads to
 * decide whether a tap clears the text.
 */
package com.quasavio.ee.presentation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quasavio.ee.R
import com.quasavio.ee.ui.common.TextWatcherAdapter
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.UIUtils

import kotlin.math.max

fun Activity.startKeepingScreenOn() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun Activity.stopKeepingScreenOn() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Before the first layout the decor view's height is still 0, so taking the larger of the two
 * values gives a usable height at any point in the lifecycle.
 */
fun Activity.windowHeight(): Int {
    return max(window.decorView.height, Device.screenHeight())
}

/**
 * Reads the top edge of the window's visible display frame, the part hidden by system UI above the
 * window content, so the result depends on the window being laid out and on its decor settings.
 */
fun Activity.statusBarHeight(): Int {
    val inset = Rect()
    window.decorView.getWindowVisibleDisplayFrame(inset)
    return inset.top
}

/**
 * The setter assigns only when the state really changes, and false always means VISIBLE: a GONE
 * view set to isInvisible = false becomes VISIBLE, not left GONE.
 */
var View.isInvisible: Boolean
    get() {
        return visibility == View.INVISIBLE
    }
    set(value) {
        if (value) {
            if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
        } else {
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
        }
    }

/**
 * Mirrors isInvisible: true gives GONE, false gives VISIBLE even if the view was INVISIBLE, and
 * visibility is assigned only on a real change.
 */
var View.isGone: Boolean
    get() {
        return visibility == View.GONE
    }
    set(value) {
        if (value) {
            if (visibility != View.GONE) visibility = View.GONE
        } else {
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
        }
    }

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

var View.elevationCompat: Float
    get() = ViewCompat.getElevation(this)
    set(value) = ViewCompat.setElevation(this, value)

/**
 * A parent that is a ViewParent but not a ViewGroup leaves the view attached, and so does a view
 * with no parent; neither case throws.
 */
fun View.removeFromParent() {
    val parent = parent ?: return
    (parent as? ViewGroup)?.removeView(this)
}

fun ConstraintSet.setWidthAndHeight(
    source: View,
    width: Int = ConstraintSet.WRAP_CONTENT,
    height: Int = ConstraintSet.WRAP_CONTENT,
) {
    constrainWidth(source.id, width)
    constrainHeight(source.id, height)
}

/**
 * Each side is wired to the same side of its target (start to start, top to top), so this suits
 * aligning a view inside a parent or along a sibling's edge. A View argument wins over its id
 * argument, a side with neither is left untouched, and the default margin is ConstraintSet.UNSET.
 */
fun ConstraintSet.setConstraintsToView(
    source: View,
    start: View? = null,
    @IdRes
    startId: Int? = null,
    sMargin: Int = ConstraintSet.UNSET,
    top: View? = null,
    @IdRes
    topId: Int? = null,
    tMargin: Int = ConstraintSet.UNSET,
    end: View? = null,
    @IdRes
    endId: Int? = null,
    eMargin: Int = ConstraintSet.UNSET,
    bottom: View? = null,
    @IdRes
    bottomId: Int? = null,
    bMargin: Int = ConstraintSet.UNSET,
) {
    (start?.id ?: startId)?.let {
        connect(source.id, ConstraintSet.START, it, ConstraintSet.START, sMargin)
    }
    (top?.id ?: topId)?.let {
        connect(source.id, ConstraintSet.TOP, it, ConstraintSet.TOP, tMargin)
    }
    (end?.id ?: endId)?.let {
        connect(source.id, ConstraintSet.END, it, ConstraintSet.END, eMargin)
    }
    (bottom?.id ?: bottomId)?.let {
        connect(source.id, ConstraintSet.BOTTOM, it, ConstraintSet.BOTTOM, bMargin)
    }
}

fun ConstraintSet.setStartToStartConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.START, target.id, ConstraintSet.START, margin)
}

fun ConstraintSet.setStartToStartConstraint(
    source: View,
    targetId: Int,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.START, targetId, ConstraintSet.START, margin)
}

/**
 * Start to end places source just after target along the layout direction, for example to the
 * right of it in left-to-right layouts.
 */
fun ConstraintSet.setStartToEndConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.START, target.id, ConstraintSet.END, margin)
}

fun ConstraintSet.setTopToTopConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.TOP, target.id, ConstraintSet.TOP, margin)
}

fun ConstraintSet.setTopToTopConstraint(
    source: View,
    targetId: Int,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.TOP, targetId, ConstraintSet.TOP, margin)
}

fun ConstraintSet.setTopToBottomConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.TOP, target.id, ConstraintSet.BOTTOM, margin)
}

fun ConstraintSet.setEndToStartConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.END, target.id, ConstraintSet.START, margin)
}

fun ConstraintSet.setEndToStartConstraint(
    source: View,
    targetId: Int,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.END, targetId, ConstraintSet.START, margin)
}

fun ConstraintSet.setEndToEndConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.END, target.id, ConstraintSet.END, margin)
}

fun ConstraintSet.setEndToEndConstraint(
    source: View,
    targetId: Int,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.END, targetId, ConstraintSet.END, margin)
}

fun ConstraintSet.setBottomToTopConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.BOTTOM, target.id, ConstraintSet.TOP, margin)
}

fun ConstraintSet.setBottomToBottomConstraint(
    source: View,
    target: View,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.BOTTOM, target.id, ConstraintSet.BOTTOM, margin)
}

fun ConstraintSet.setBottomToBottomConstraint(
    source: View,
    targetId: Int,
    margin: Int = 0,
) {
    connect(source.id, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM, margin)
}

/**
 * A width and height of 0 mean match-constraint, so pinning all four sides to into stretches
 * source over that view, with insets.left used as the start margin and insets.right as the end
 * margin. For example, Insets with left 16 and top 8 leaves a 16-unit gap at the start and an
 * 8-unit gap at the top.
 */
fun ConstraintSet.embed(source: View, into: Int, insets: Insets = Insets()) {
    setWidthAndHeight(source, 0, 0)
    setConstraintsToView(
        source,
        startId = into,
        top = null,
        topId = into,
        end = null,
        endId = into,
        bottom = null,
        bottomId = into,
        sMargin = insets.left,
        tMargin = insets.top,
        eMargin = insets.right,
        bMargin = insets.bottom,
    )
}

fun Context.fontFiraSansMedium2(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_medium)
}

fun Context.fontFiraSansMedium3(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_medium)
}

fun Context.fontFiraSansBold2(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_bold)
}

fun Context.fontFiraSansBold(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_bold)
}

fun Context.fontFiraSansLight(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_light)
}

fun Context.fontFiraSansMedium(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_medium)
}

fun Context.fontFiraSansRegular(): Typeface? {
    return ResourcesCompat.getFont(this, R.font.firasans_regular)
}

/**
 * Unlike the FiraSans helpers above, the Montserrat helpers never return null: when getFont yields
 * none, the bold and semi-bold variants fall back to DEFAULT_BOLD and medium falls back to
 * DEFAULT.
 */
fun Context.fontMontserratBold(): Typeface {
    return ResourcesCompat.getFont(this, R.font.montserrat_bold) ?: Typeface.DEFAULT_BOLD
}

fun Context.fontMontserratSemiBold(): Typeface {
    return ResourcesCompat.getFont(this, R.font.montserrat_semi_bold) ?: Typeface.DEFAULT_BOLD
}

fun Context.fontMontserratMedium(): Typeface {
    return ResourcesCompat.getFont(this, R.font.montserrat_medium) ?: Typeface.DEFAULT
}

fun ImageView.loadImage(
    url: String?,
    @DrawableRes
    placeholderRes: Int? = null,
    @DrawableRes
    errorRes: Int? = null,
    transformation: Transformation<Bitmap>? = null,
    crossFade: Boolean = false,
) {
    // errorRes is used both for a failed load and as Glide's fallback, which Glide shows when the
    // model is null, so a null url shows errorRes when one is given.
    val requestOptions = RequestOptions().priority(Priority.IMMEDIATE).apply {
        placeholderRes?.let { placeholder(it) }
        errorRes?.let {
            error(it)
            fallback(it)
        }
        transformation?.let { transform(it) }
    }

    var requestBuilder = Glide.with(context).load(url).apply(requestOptions)
    if (crossFade) {
        // The cross-fade is added only on request, so by default the loaded image replaces the
        // placeholder at once.
        requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade())
    }
    requestBuilder.into(this)
}

/**
 * Clearing the Glide request stops a pending load from landing in this view later, for example
 * after it is reused in a list, and the background is reset as well.
 */
fun ImageView.recycle() {
    Glide.with(context).clear(this)
    setBackgroundCompat(null)
}

fun View.setBackgroundCompat(drawable: Drawable?) {
    ViewCompat.setBackground(this, drawable)
}

/**
 * RoundRectShape takes eight values as x/y radius pairs, clockwise from the top-left corner. For
 * example, [TOP_LEFT, TOP_RIGHT] with radius 8 gives [8,8,8,8,0,0,0,0]: rounded top, square
 * bottom.
 */
fun Array<Corner>.radii(radius: Float): FloatArray {
    val topLeft = if (Corner.TOP_LEFT in this) radius else 0f
    val topRight = if (Corner.TOP_RIGHT in this) radius else 0f
    val bottomRight = if (Corner.BOTTOM_RIGHT in this) radius else 0f
    val bottomLeft = if (Corner.BOTTOM_LEFT in this) radius else 0f

    return floatArrayOf(
        topLeft, topLeft,
        topRight, topRight,
        bottomRight, bottomRight,
        bottomLeft, bottomLeft
    )
}

/**
 * Fills the view's background with a white rounded shape, rounding only the corners that mode
 * selects.
 */
fun View.applyCardStyle(
    mode: RoundCornersMode = RoundCornersMode.ALL,
    cornerRadius: Float = UIUtils.dp(10f).toFloat()
) {
    setBackgroundCompat(
        shapeDrawable(
            Color.WHITE,
            cornerRadius,
            mode.maskedCorners()
        )
    )
}

fun shapeDrawable(
    color: Int,
    cornerRadius: Float = 0f
): Drawable {
    return shapeDrawable(color, cornerRadius, Corner.values(), 0f)
}

/**
 * RoundRectShape paints the outer rounded rect minus the inset inner one. With borderWidth 2 and
 * cornerRadius 8, only a 2-unit ring is drawn, and its inner edge is rounded with the same radii.
 * With borderWidth 0 there is no inner rect and the whole shape is filled, and a cornerRadius of 0
 * or less gives square corners.
 */
fun shapeDrawable(
    color: Int,
    cornerRadius: Float = 0f,
    maskedCorners: Array<Corner> = Corner.values(),
    borderWidth: Float = 0f
): Drawable {
    val insets = if (borderWidth > 0) RectF(
        borderWidth,
        borderWidth,
        borderWidth,
        borderWidth
    )
    else null

    val radii = if (cornerRadius > 0) {
        maskedCorners.radii(cornerRadius)
    } else {
        null
    }

    val insetRadii = if (borderWidth > 0) {
        radii
    } else {
        null
    }

    val shape = RoundRectShape(radii, insets, insetRadii)
    val shapeDrawable = ShapeDrawable(shape).apply {
        paint.color = color
    }

    return shapeDrawable
}

/**
 * The two colors run along orientation, left to right by default, and cornerRadius rounds all four
 * corners equally.
 */
fun gradientDrawable(
    colorStart: Int,
    colorEnd: Int,
    cornerRadius: Float = 0f,
    orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
): Drawable {
    return GradientDrawable(
        orientation,
        intArrayOf(colorStart, colorEnd)
    ).apply {
        this.cornerRadius = cornerRadius
    }
}

fun statesShapeDrawable(
    color: Int,
    disabledColor: Int? = null,
    cornerRadius: Float = 0f,
    maskedCorners: Array<Corner> = Corner.values(),
    borderWidth: Float = 0f
): Drawable {
    val stateList = StateListDrawable()

    val defaultDrawable = shapeDrawable(
        color = color,
        cornerRadius = cornerRadius,
        maskedCorners = maskedCorners,
        borderWidth = borderWidth
    )

    val disabledDrawable = if (disabledColor != null) shapeDrawable(
        color = disabledColor,
        cornerRadius = cornerRadius,
        maskedCorners = maskedCorners,
        borderWidth = borderWidth
    ) else null

    // StateListDrawable uses the first entry whose states match, and the empty state set matches
    // every state. The disabled entry must therefore be added before the default one, or it would
    // never be chosen; -state_enabled matches "not enabled".
    if (disabledDrawable != null) {
        stateList.addState(
            intArrayOf(-android.R.attr.state_enabled),
            disabledDrawable
        )
    }
    stateList.addState(intArrayOf(), defaultDrawable)

    return stateList
}

/**
 * The single empty state set applies the translucent grey ripple color in every state. With no
 * mask, the ripple is clipped to this drawable's own drawn shape.
 */
fun Drawable.asRipple(): Drawable {
    val colors = intArrayOf(Color.argb(99, 136, 136, 136))
    return RippleDrawable(
        ColorStateList(
            arrayOf(IntArray(0)),
            colors
        ), this, null
    )
}

/**
 * Resolves the theme attribute to its drawable resource id, or 0 when the theme does not set it.
 * The TypedArray is recycled before returning because it comes from a shared pool.
 */
val Context.selectableItemBackgroundId: Int
    get() {
        val outValue = obtainStyledAttributes(
            intArrayOf(
                android.R.attr.selectableItemBackground
            )
        )
        val id = outValue.getResourceId(0, 0)
        outValue.recycle()
        return id
    }

val Context.selectableItemBackgroundBorderlessId: Int
    get() {
        val outValue = obtainStyledAttributes(
            intArrayOf(
                android.R.attr.selectableItemBackgroundBorderless
            )
        )
        val id = outValue.getResourceId(0, 0)
        outValue.recycle()
        return id
    }

// Swings the view back and forth, step by step, and settles it at 0 after the sixth step.
fun View.shake(x: Float, num: Int) {
    // A call starting at num 0 runs six 50 ms steps that alternate between +x and -x dp. When step
    // 5 ends, the next call has num 6, which snaps the view straight to 0 without animating.
    if (num == 6) {
        setTranslationX(0f)
        return
    }
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationX", UIUtils.dp(x).toFloat()))
    animatorSet.duration = 50
    animatorSet.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Each step starts only after the previous one ends, so the steps play one after
            // another and never overlap.
            shake(if (num == 5) 0f else -x, num + 1)
        }
    })
    animatorSet.start()
}

fun EditText.setupClearButton() {
    addTextChangedListener(object : TextWatcherAdapter() {
        override fun afterTextChanged(editable: Editable?) {
            // Elvis binds tighter than the comparison, so this reads (length or 0) > 0 and
            // focused. The icon shows only for non-empty text in a focused field.
            setClearIconVisible(editable?.length ?: 0 > 0 && isFocused)
        }
    })

    // The tap counts only when it lifts inside the right-hand compound area and an icon is
    // actually there. Clearing the text fires afterTextChanged, which then hides the icon because
    // the length is 0. Returning false in every other case leaves normal touch handling, such as
    // cursor placement, untouched.
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP &&
            event.x >= width - compoundPaddingRight &&
            compoundDrawables[2] != null
        ) {
            this.setText("")
            true
        } else {
            false
        }
    }
}


private fun EditText.getClearDrawable(): Drawable? {
    return ContextCompat.getDrawable(context, R.drawable.ic_clear_circle_19)
}

/**
 * Showing keeps any right drawable that is already set, otherwise loads the clear icon; hiding
 * sets the right slot to null. The left, top and bottom drawables are always passed back
 * unchanged.
 */
private fun EditText.setClearIconVisible(clearIsVisible: Boolean) {
    val oldDrawable = compoundDrawables
    val newDrawable = if (clearIsVisible) oldDrawable[2] ?: getClearDrawable() else null
    setCompoundDrawablesWithIntrinsicBounds(
        oldDrawable[0],
        oldDrawable[1],
        newDrawable,
        oldDrawable[3]
    )
}

/**
 * The text watcher reacts only to text edits, so a focus change alone leaves the icon as it was
 * until this is called. Losing focus hides the icon whatever the text is.
 */
fun EditText.updateClearButton() {
    if (isFocused) {
        setClearIconVisible(text?.length ?: 0 > 0)
    } else {
        setClearIconVisible(false)
    }
}

/**
 * The ComposeView is added to this group first and its content is set afterwards;
 * removeComposeViews disposes these views and takes them out again.
 */
fun ViewGroup.addComposeView(content: @Composable () -> Unit) {
    val composeView = ComposeView(context)
    addView(composeView)
    composeView.setContent(content)
}

fun ViewGroup.removeComposeViews() {
    // Copied to a list first so that removing views does not skip any children.
    children.filterIsInstance<ComposeView>().toList().forEach { composeView ->
        composeView.disposeComposition()
        removeView(composeView)
    }
}
