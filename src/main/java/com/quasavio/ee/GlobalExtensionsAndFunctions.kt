/*
 * Collects stand-alone Kotlin helpers for text styling, map geometry, Google Maps camera and
 * styling, permission checks, soft-keyboard handling and bitmap rendering. The spherical helpers
 * build on each other: distance goes through computeAngleBetween, distanceRadians, arcHav,
 * havDistance and hav, and generateCurvedPolyline combines distance, bearing and offset to trace
 * an arc. Keyboard helpers share one rule: Fragment.hideKeyboard checks isKeyboardShown before and
 * after hiding, and delegates to the View and Activity versions. None of these functions hold
 * state of their own.
 */
package com.quasavio.ee

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.quasavio.ee.ui.util.MapUtil
import com.quasavio.ee.util.UIUtils
import com.quasavio.ee.util.log.L
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Locale
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

fun String.digits(): String {
    // Character.isDigit also accepts non-ASCII digits, and every other character is dropped, so
    // "+1 (555)" becomes "1555".
    return buildString { for (c in this@digits.toCharArray()) if (Character.isDigit(c)) append(c) }
}

/**
 * Each match gets its own StyleSpan instance, because setting one span object again on a Spannable
 * moves it rather than copying it.
 */
fun String.withBoldSpans(vararg args: String) = withSpans(*args.map { it to StyleSpan(Typeface.BOLD) }.toTypedArray())

fun String.withSpans(vararg args: Pair<String, CharacterStyle>): SpannableString {
    val result = SpannableString(this)
    for (span in args) {
        // Only the first occurrence of each substring is styled.
        val startIndex = indexOf(span.first)
        val endIndex = startIndex + span.first.length
        result.setSpan(span.second, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return result
}

/**
 * Uses legacy mode on API 24 and above, and the older one-argument overload below that.
 */
fun String.asHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
else
    Html.fromHtml(this)

/**
 * Returns a read-only copy, so the list mutated inside block cannot be changed through the result.
 */
inline fun <T> buildList(block: MutableList<T>.() -> Unit): List<T> = arrayListOf<T>().apply(block).toList()

fun LatLng.latitudeOffset(distance: Double): LatLng {
    // Longitude is left unchanged, so a positive distance moves north and a negative one moves
    // south.
    val offset = distance / 6371009.0 * 57.295827908797776
    return LatLng(latitude + offset, longitude)
}

// Destination point on a sphere given a distance in meters and a heading in degrees.
fun LatLng.offset(distance: Double, heading: Double): LatLng {
    val distance = distance / 6371009.0
    val heading = Math.toRadians(heading)
    val fromLat = Math.toRadians(this.latitude)
    val fromLng = Math.toRadians(this.longitude)
    val cosDistance = cos(distance)
    val sinDistance = sin(distance)
    val sinFromLat = sin(fromLat)
    val cosFromLat = cos(fromLat)
    // Standard spherical destination formula: the new latitude's sine comes from the angular
    // distance and the heading, and dLng from atan2 keeps the correct quadrant.
    val sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * cos(heading)
    val dLng = atan2(
        sinDistance * cosFromLat * sin(heading),
        cosDistance - sinFromLat * sinLat
    )
    return LatLng(Math.toDegrees(asin(sinLat)), Math.toDegrees(fromLng + dLng))
}

fun LatLng.bearing(to: LatLng): Double {
    val fromLatRadians = 3.14159 * this.latitude / 180.0
    val fromLngRadians = 3.14159 * this.longitude / 180.0
    val toLatRadians = 3.14159 * to.latitude / 180.0
    val toLngRadians = 3.14159 * to.longitude / 180.0
    val dLng = toLngRadians - fromLngRadians
    val heading =
        atan2(sin(dLng) * cos(toLatRadians), cos(fromLatRadians) * sin(toLatRadians) - sin(fromLatRadians) * cos(toLatRadians) * cos(dLng))
    // atan2 yields -180 to 180 degrees, so adding 360 and taking the remainder maps it into 0 to
    // 360; -90 becomes 270.
    return (Math.toDegrees(heading) + 360.0) % 360.0
}

fun GoogleMap.updateZoomToIncludeLocation(center: LatLng, location: LatLng, multiplyFactor: Double = 1.5) {
    // The box is symmetric around center, so center stays in view. For center latitude 10,
    // location latitude 10.2 and a factor of 1.5, latitudes 9.7 to 10.3 are framed.
    val latOffest = multiplyFactor * Math.abs(location.latitude - center.latitude)
    val lngOffest = multiplyFactor * Math.abs(location.longitude - center.longitude)
    val sw = LatLng(center.latitude - latOffest, center.longitude - lngOffest)
    val ne = LatLng(center.latitude + latOffest, center.longitude + lngOffest)
    val bounds = LatLngBounds.Builder()
        .include(sw)
        .include(ne)
        .build()
    // Padding 0 fits the box to the map edges; the factor alone supplies the margin.
    animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
}

// Great-circle distance in meters (haversine formula).
fun LatLng.distance(to: LatLng): Double {
    return computeAngleBetween(this.latitude, this.longitude, to.latitude, to.longitude) * 6371009.0
}

fun computeAngleBetween(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): Double {
    return distanceRadians(Math.toRadians(fromLat), Math.toRadians(fromLng), Math.toRadians(toLat), Math.toRadians(toLng))
}

fun distanceRadians(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    // Worked example: two equator points 90 degrees apart give hav(pi/2) = 0.5, and arcHav(0.5) =
    // 2·asin(√0.5) = pi/2 radians.
    return arcHav(havDistance(lat1, lat2, lng1 - lng2))
}

fun arcHav(x: Double): Double {
    return 2.0 * asin(sqrt(x))
}

fun havDistance(lat1: Double, lat2: Double, dLng: Double): Double {
    // Haversine of the central angle between the two points; arcHav inverts it.
    return hav(lat1 - lat2) + hav(dLng) * cos(lat1) * cos(lat2)
}

fun hav(x: Double): Double {
    val sinHalf = sin(x * 0.5)
    return sinHalf * sinHalf
}

fun calculateEta(distance: Float): Int {
    // Scales distance at 1.5 units per 1000 and never returns less than 3. For example, 4000 gives
    // 6, and 1000 gives 1.5, which is raised to 3.
    val minutes = distance / 1000 * 1.5f
    // toInt truncates, so 2500 gives 3.75, which becomes 3.
    return (max(3f, minutes)).toInt()
}

fun preheatImages(urls: List<String>) {
    // The application context keeps these loads independent of any Activity lifecycle; preload
    // only fills Glide's cache.
    val options = RequestOptions().priority(Priority.IMMEDIATE)
    urls.forEach { imageUrl ->
        Glide.with(App.instance.applicationContext)
            .load(imageUrl)
            .apply(options)
            .preload()
    }
}

fun List<LatLng>.toBounds(): LatLngBounds {
    MapUtil.sort(this) { o1, o2 -> ((o1.latitude - o2.latitude) - (o1.longitude - o2.longitude)).toInt() }
    // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so the
    // list must not be empty.
    val builder = LatLngBounds.Builder()
    forEach {
        builder.include(LatLng(it.latitude, it.longitude))
    }
    return builder.build()
}

fun GoogleMap.applyStyle(style: Int) {
    var options: MapStyleOptions? = null
    try {
        options = MapStyleOptions.loadRawResourceStyle(App.instance.applicationContext, style)
    } catch (e: Resources.NotFoundException) {
        L.printStackTrace("GoogleMap", e)
    }
    if (options != null) {
        // setMapStyle returns false when the style JSON cannot be parsed.
        val success = setMapStyle(options)
        if (!success) {
            L.error("GoogleMap", "Style parsing failed.")
        }
    }
}

fun Context.isLocationPermissionGranted() =
    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

fun Activity.shouldShowRequestLocationPermissionRationale() =
    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)


fun Context.isPostNotificationsPermissionGranted() =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

val Fragment.isKeyboardShown get(): Boolean {
    view ?: return false
    // Treats the keyboard as shown when the root view is taller than the fragment's view by more
    // than UIUtils.dp(200f).
    val heightDiff = view!!.rootView.height - view!!.height
    return heightDiff > UIUtils.dp(200f)
}

fun Fragment.hideKeyboard(focusedView: View? = null, endBlock: (() -> Unit)? = null) {
    // With no keyboard up, endBlock runs at once after focus is cleared.
    if (!isKeyboardShown) {
        focusedView?.clearFocus()
        endBlock?.invoke()
        return
    }
    focusedView?.hideKeyboard() ?: activity?.hideKeyboard()
    // Without a view there is no tree to observe, so endBlock runs immediately.
    if (view == null) {
        endBlock?.invoke()
        return
    }
    // Wait until the layout reflects the hidden keyboard before running endBlock.
    val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (!isKeyboardShown) {
                // The listener removes itself as soon as the keyboard is gone, so endBlock runs
                // once; while isKeyboardShown stays true, endBlock is not called.
                view?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                endBlock?.invoke()
            }
        }
    }
    view?.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
}

fun Activity.hideKeyboard() {
    // Uses the focused view's window token if there is one, otherwise a fresh View.
    currentFocus?.hideKeyboard() ?: View(this).hideKeyboard()
}

fun View.showKeyboard() {
    requestFocus()
    val service = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    service.showSoftInput(this, 0)
}

fun View.hideKeyboard() {
    val service = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    service.hideSoftInputFromWindow(windowToken, 0)
    // Clearing focus after hiding stops the focused field from keeping input focus.
    clearFocus()
}

fun Resources.bitmapDescriptor(@DrawableRes drawableResId: Int): BitmapDescriptor =
    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this, drawableResId))

fun Bitmap.descriptor(): BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(this)

fun View.asBitmap(): Bitmap {
    // UNSPECIFIED lets the view take its own desired size; layout must follow measure before draw
    // can render anything.
    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    measure(measureSpec, measureSpec)
    layout(0, 0, measuredWidth, measuredHeight)
    // Bitmap.createBitmap throws IllegalArgumentException when the measured width or height is
    // zero.
    val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.TRANSPARENT)
    draw(Canvas(bitmap))
    return bitmap
}

// Builds an arc of 100 points between p1 and p2; k controls the curvature.
fun generateCurvedPolyline(p1: LatLng, p2: LatLng, k: Double): List<LatLng> {
    val distance: Double = p1.distance(p2)
    val heading: Double = p1.bearing(p2)
    val midpoint = p1.offset(distance * .5, heading)
    val kSquared = k * k
    // ob is the arc radius and rm is the distance from the chord midpoint to the centre: radius² =
    // rm² + (d/2)². With k = 1, rm is 0 and ob is d/2, giving a semicircle around the midpoint.
    val ob: Double = (distance * (1 + kSquared) * .5) / (2 * k)
    val rm: Double = (distance * (1 - kSquared) * .5) / (2 * k)
    // The centre lies perpendicular to the p1 to p2 heading; a negative rm, where k is above 1,
    // puts it on the other side.
    val pMid = midpoint.offset(rm, heading + 90.0)
    val heading1: Double = pMid.bearing(p1)
    val heading2 = pMid.bearing(p2)
    val pieces = 100
    // This takes the signed shortest turn from heading1 to heading2 in -180 to 180. For example,
    // 350 to 10 gives ((20 + 540) % 360) - 180 = 20, a step of 0.2.
    val step = (((heading2 - heading1 + 540.0) % 360.0) - 180.0) / pieces
    val points = ArrayList<LatLng>()
    // Indices run 0 to 99, so the last point is one step short of heading2.
    for (i in 0 until pieces) {
        points.add(pMid.offset(ob, heading1 + i * step))
    }
    return points
}

fun isRightToLeft(): Boolean {
    val locale = Locale.getDefault()
    // Uses the default locale, not the layout direction of any view.
    val direction = TextUtils.getLayoutDirectionFromLocale(locale)
    return direction == View.LAYOUT_DIRECTION_RTL
}

fun ImageView.mirror() {
    // Also resets to 0 in left-to-right locales, so a reused view does not stay flipped.
    rotationY = if (isRightToLeft()) 180.0f else 0.0f
}

// Linear interpolation through (valueStart, startHeight) and (valueFinal, finalHeight).
fun getAnimatedLinearValue(fraction: Float, valueStart: Float, valueFinal: Float, startHeight: Float, finalHeight: Float): Float {
    // For a start of 0, a final of 1, start height 100, final height 50 and fraction 0.5, this
    // gives (25 - 100) / -1 = 75. Equal valueStart and valueFinal divide by zero.
    return ((startHeight - finalHeight) * fraction + (finalHeight * valueStart - startHeight * valueFinal)) / -(valueFinal - valueStart)
}

@DrawableRes
fun getWhereToImageResId(index: Int): Int {
    // Only indices 1 to 3 choose a variant; 0, negatives and larger values all use the default
    // drawable.
    return when (index) {
        1 -> R.drawable.ic_lamp_drop_2
        2 -> R.drawable.ic_lamp_drop_3
        3 -> R.drawable.ic_lamp_drop_4
        else -> R.drawable.ic_lamp_drop
    }
}
