/*
 * Builds a driver detail card in code as a ConstraintLayout: init creates, styles and positions
 * every child with one ConstraintSet, and bind() fills it from a DriversItemModel. bind() switches
 * the card between three states (available, requesting, or hidden/disabled) by toggling visibility
 * and alpha. lastModel keeps the previously bound model, so repeated binds skip image loads and
 * text updates unless the URLs or the id changed. Callers can scale the driver photo and slide the
 * labels through setDriverPhotoScaleAndLabelsTranslation, and must pair createCompositions with
 * disposeCompositions for the two buttons.
 */
package com.quasavio.ee.presentation.drivers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.makeramen.roundedimageview.RoundedImageView
import com.quasavio.ee.R
import com.quasavio.ee.business.drivers.DriversItemModel
import com.quasavio.ee.presentation.asRipple
import com.quasavio.ee.presentation.fontFiraSansBold2
import com.quasavio.ee.presentation.fontFiraSansMedium3
import com.quasavio.ee.presentation.isInvisible
import com.quasavio.ee.presentation.loadImage
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setBottomToBottomConstraint
import com.quasavio.ee.presentation.setBottomToTopConstraint
import com.quasavio.ee.presentation.setConstraintsToView
import com.quasavio.ee.presentation.setEndToEndConstraint
import com.quasavio.ee.presentation.setEndToStartConstraint
import com.quasavio.ee.presentation.setStartToEndConstraint
import com.quasavio.ee.presentation.setStartToStartConstraint
import com.quasavio.ee.presentation.setTopToBottomConstraint
import com.quasavio.ee.presentation.setTopToTopConstraint
import com.quasavio.ee.presentation.setWidthAndHeight
import com.quasavio.ee.presentation.shapeDrawable
import com.quasavio.ee.presentation.common.DotsAnimationView
import com.quasavio.ee.ui.bubbles.details.LanguagesCell
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.ui.common.TGButtonView
import com.quasavio.ee.util.Device
import com.quasavio.ee.util.getDp
import com.quasavio.ee.util.getDpf
import kotlin.math.roundToInt

class DriversViewDetailsCell(context: Context)
    : ConstraintLayout(context) {
    
    /**
     * Grab bar, 50x5dp, centred horizontally 15dp below the top edge.
     */
    val dragger: View = View(context)
    val car: TextView = TextView(context)
    val company: TextView = TextView(context)
    
    /**
     * Rounded pill that sits against the end of carPhoto and is centred vertically on driverPhoto;
     * driverName's end is tied to its start.
     */
    val tripPrice: TextView = TextView(context)
    
    /**
     * Sized from CAR_PHOTO_WIDTH and CAR_PHOTO_HEIGHT rather than by its constraints.
     */
    val carPhoto: RoundedImageView = RoundedImageView(context)
    val driverPhoto: RoundedImageView = RoundedImageView(context)
    val driverName: TextView = TextView(context)
    
    val languages: LanguagesCell = LanguagesCell(context)
    val eta: TextView = TextView(context)
    val favorite: ImageButton = ImageButton(context)
    
    /**
     * close is constrained to all four edges of order, so the two share one slot; bind() shows at
     * most one of them.
     */
    val close: TGButtonView = TGButtonView(context)
    val order: TGButtonView = TGButtonView(context)
    
    /**
     * These three stack upward from the order button: requesting sits 20dp above it, the dots 9dp
     * above requesting, and the "not available" label 50dp above the dots.
     */
    val dotsAnimationView: DotsAnimationView = DotsAnimationView(context)
    val carNotAvailable: TextView = TextView(context)
    val requesting: TextView = TextView(context)
    
    /**
     * Null until the first bind; each bind compares against it to decide what to refresh.
     */
    var lastModel: DriversItemModel? = null
    
    /**
     * Every child gets an id before addView and clone, because ConstraintSet keys constraints by
     * view id and clone rejects children without ids.
     */
    init {
    
         dragger.id = R.id.v1
         dragger.setBackgroundCompat(draggerBg())
         
         car.id = R.id.tv1
         car.setTextColor(CAR_COLOR)
         car.gravity = Gravity.START
         car.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
         car.typeface = fontFiraSansBold2(context)
         
         company.id = R.id.tv2
         company.setTextColor(COMPANY_COLOR)
         company.gravity = Gravity.START
         company.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
         company.typeface = fontFiraSansMedium3(context)
         
         tripPrice.id = R.id.tv3
         tripPrice.setTextColor(PRICE_COLOR)
         tripPrice.gravity = Gravity.CENTER_VERTICAL
         tripPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
         tripPrice.setPadding(13f.getDp, 7f.getDp, 13f.getDp, 7f.getDp)
         tripPrice.typeface = fontFiraSansBold2(context)
         tripPrice.setBackgroundCompat(priceBg())
    
         carPhoto.id = R.id.iv1
         carPhoto.scaleType = ImageView.ScaleType.CENTER_CROP
         carPhoto.setCornerRadius(CAR_PHOTO_CORNER_RADIUS)
    
         driverPhoto.id = R.id.iv2
         driverPhoto.scaleType = ImageView.ScaleType.CENTER_CROP
         driverPhoto.setCornerRadius(DRIVER_PHOTO_CORNER_RADIUS)
    
         driverName.id = R.id.tv4
         driverName.setTextColor(DRIVER_NAME_COLOR)
         driverName.gravity = Gravity.START
         driverName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
         driverName.maxLines = 1
         driverName.ellipsize = TextUtils.TruncateAt.END
         driverName.typeface = fontFiraSansMedium3(context)
    
         languages.id = R.id.v2
         
         eta.id = R.id.tv5
         eta.setTextColor(ETA_COLOR)
         eta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
         eta.typeface = fontFiraSansMedium3(context)
         eta.setPadding(14f.getDp, 5f.getDp, 14f.getDp, 5f.getDp)
         eta.setBackgroundCompat(etaBg())
    
         favorite.id = R.id.iv3
         favorite.scaleType = ImageView.ScaleType.FIT_XY
         favorite.setPadding(3f.getDp, 3f.getDp, 3f.getDp, 3f.getDp)
         favorite.setBackgroundCompat(favButtonBg())
    
         close.id = R.id.btn1
         close.title = context.getString(R.string.close)
         
         order.id = R.id.btn2
         order.title = context.getString(com.quasavio.ee.core_ui.R.string.driver_details_request_button_title)
         
         dotsAnimationView.id = R.id.v3
    
         carNotAvailable.id = R.id.tv6
         carNotAvailable.setText(com.quasavio.ee.core_ui.R.string.driver_details_label_car_not_available)
         carNotAvailable.setTextColor(NOT_AVAILABLE_COLOR)
         carNotAvailable.gravity = Gravity.CENTER
         carNotAvailable.typeface = fontFiraSansBold2(context)
         carNotAvailable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
         carNotAvailable.maxLines = 2
    
         requesting.id = R.id.tv7
         requesting.isAllCaps = true
         requesting.setText(com.quasavio.ee.core_ui.R.string.requesting)
         requesting.setTextColor(REQUESTING_COLOR)
         requesting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
         requesting.typeface = fontFiraSansMedium3(context)
    
         // Children draw in the order they are added, so later views draw over earlier ones where
         // they overlap.
         addView(dragger)
         addView(car)
         addView(company)
         addView(tripPrice)
         addView(carPhoto)
         addView(driverPhoto)
         addView(driverName)
         addView(languages)
         addView(eta)
         addView(favorite)
         addView(close)
         addView(order)
         addView(dotsAnimationView)
         addView(carNotAvailable)
         addView(requesting)
    
         // clone snapshots the children added above, and the single applyTo at the end writes
         // every constraint at once.
         val cs = ConstraintSet()
         cs.clone(this)
         cs.setWidthAndHeight(dragger, 50f.getDp, 5f.getDp)
         cs.setConstraintsToView(dragger, startId = PARENT_ID, topId = PARENT_ID, tMargin = 15f.getDp, endId = PARENT_ID)
         // A width of 0 stretches car between its horizontal constraints, which are both tied to
         // carPhoto.
         cs.setWidthAndHeight(car, width = 0)
         cs.setConstraintsToView(car, start = carPhoto, sMargin = 12f.getDp, top = dragger, tMargin = 28f.getDp, end = carPhoto)
         cs.setWidthAndHeight(company, width = 0)
         cs.setConstraintsToView(company, start = car, end = car)
         cs.setTopToBottomConstraint(company, car, 1f.getDp)
         cs.setWidthAndHeight(tripPrice)
         cs.setConstraintsToView(tripPrice, top = driverPhoto, end = carPhoto, eMargin = 6f.getDp, bottom = driverPhoto)
         // Centred between the parent edges and placed 10dp below company.
         cs.setWidthAndHeight(carPhoto, width = CAR_PHOTO_WIDTH, height = CAR_PHOTO_HEIGHT)
         cs.setConstraintsToView(carPhoto, startId = PARENT_ID, endId = PARENT_ID)
         cs.setTopToBottomConstraint(carPhoto, company, 10f.getDp)
         cs.setWidthAndHeight(driverPhoto, width = DRIVER_PHOTO_SIZE, height = DRIVER_PHOTO_SIZE)
         cs.setConstraintsToView(driverPhoto, start = carPhoto, sMargin = 12f.getDp)
         cs.setTopToBottomConstraint(driverPhoto, carPhoto, 17f.getDp)
         cs.setWidthAndHeight(driverName, width = 0)
         cs.setStartToEndConstraint(driverName, driverPhoto, 14f.getDp)
         cs.setEndToStartConstraint(driverName, tripPrice, 8f.getDp)
         cs.setConstraintsToView(driverName, top = driverPhoto)
         cs.setWidthAndHeight(languages)
         cs.setTopToBottomConstraint(languages, driverName, 2f.getDp)
         cs.setConstraintsToView(languages, start = driverName)
         cs.setWidthAndHeight(eta)
         cs.setTopToBottomConstraint(eta, carPhoto)
         cs.setConstraintsToView(eta, start = tripPrice, end = tripPrice, bottom = carPhoto)
         cs.setWidthAndHeight(favorite, width = FAV_BTN_SIZE, height = FAV_BTN_SIZE)
         cs.setConstraintsToView(favorite, top = carPhoto, tMargin = 13f.getDp, end = carPhoto, eMargin = 12f.getDp)
         cs.setWidthAndHeight(carNotAvailable)
         cs.setConstraintsToView(carNotAvailable, startId = PARENT_ID, sMargin = 18f.getDp, endId = PARENT_ID, eMargin = 18f.getDp)
         cs.setBottomToTopConstraint(carNotAvailable, dotsAnimationView, 50f.getDp)
         // A width of 0 plus start/end tied to order makes close exactly as wide as order.
         cs.setWidthAndHeight(close, width = 0, height = ConstraintSet.WRAP_CONTENT)
         cs.setStartToStartConstraint(close, order.id)
         cs.setEndToEndConstraint(close, order.id)
         cs.setTopToTopConstraint(close, order.id)
         cs.setBottomToBottomConstraint(close, order.id)
         cs.setWidthAndHeight(order, width = 0, height = ConstraintSet.WRAP_CONTENT)
         // This 30dp top margin is the default; bind() rewrites it on every call.
         cs.setTopToBottomConstraint(order, driverPhoto, 30f.getDp)
         cs.setConstraintsToView(order, startId = PARENT_ID, endId = PARENT_ID, bottomId = PARENT_ID)
         cs.setWidthAndHeight(dotsAnimationView)
         cs.setBottomToTopConstraint(dotsAnimationView, requesting, 9f.getDp)
         cs.setStartToStartConstraint(dotsAnimationView, PARENT_ID)
         cs.setEndToEndConstraint(dotsAnimationView, PARENT_ID)
         cs.setWidthAndHeight(requesting)
         cs.setConstraintsToView(requesting, bottom = order, bMargin = 20f.getDp)
         cs.setStartToStartConstraint(requesting, PARENT_ID)
         cs.setEndToEndConstraint(requesting, PARENT_ID)
         cs.applyTo(this)
    }
    
    /**
     * Takes the new model and refreshes only what differs from lastModel, then sets visibility and
     * alpha for the model's state.
     */
    fun bind(viewModel: DriversItemModel) {
        // On the first bind lastModel?.carLargePhotoUrl is null, so any non-null URL loads; a null
        // URL equals that null, so no load is started for it.
        if (viewModel.carLargePhotoUrl != lastModel?.carLargePhotoUrl) carPhoto.loadImage(viewModel.carLargePhotoUrl, errorRes = R.drawable.default_car)
        if (viewModel.driverPhotoUrl != lastModel?.driverPhotoUrl) driverPhoto.loadImage(viewModel.driverPhotoUrl, placeholderRes = R.drawable.driverplh)
        
        // Text fields and languages refresh only when the id changes, so a new price or eta under
        // the same id is not shown.
        if (lastModel?.id != viewModel.id) {
            eta.text = viewModel.eta
            tripPrice.text = viewModel.price
            company.text = viewModel.taxiCompanyName
            car.text = viewModel.carInfo
            driverName.text = viewModel.driverName
            languages.addAll(viewModel.driverLanguages)
        }
    
        // Set on every bind; whether it shows is decided by favorite.isInvisible below.
        favorite.setImageResource(R.drawable.ic_favorite_pink_24dp)
        
        val isRequestingCar = viewModel.isRequesting
        // Available while a request is running, or when the driver is neither hidden nor disabled
        val isOrderAvail = isRequestingCar || !(viewModel.isHidden || viewModel.isDisabled)
        
        // Requesting: dots and label shown, order, close and "not available" hidden. Available and
        // not requesting: only order shown. Hidden or disabled and not requesting: close and "not
        // available" shown, order hidden.
        dotsAnimationView.isInvisible = !viewModel.isRequesting
        requesting.isInvisible = !viewModel.isRequesting
        order.isInvisible = viewModel.isRequesting || !isOrderAvail
        // Must run after order and requesting are updated, and carNotAvailable after close,
        // because each reads the visibility just set; reordering them would read the previous
        // bind's state.
        close.isInvisible = !order.isInvisible || !requesting.isInvisible
        carNotAvailable.isInvisible = close.isInvisible
        eta.isInvisible = !isOrderAvail
        tripPrice.isInvisible = !isOrderAvail
        favorite.isInvisible = !isOrderAvail || !viewModel.isFavorite
    
        // The unavailable state dims the photos to 0.29 and the labels to 0.32 instead of hiding
        // them.
        carPhoto.alpha = if(isOrderAvail) 1f else 0.29f
        driverPhoto.alpha = if(isOrderAvail) 1f else 0.29f
        company.alpha = if(isOrderAvail) 1f else 0.32f
        car.alpha = if(isOrderAvail) 1f else 0.32f
        driverName.alpha = if(isOrderAvail) 1f else 0.32f
        languages.alpha = if(isOrderAvail) 1f else 0.32f
        
        // Leave room above the order button while the "not available" label is shown
        val marginTop = (if(!carNotAvailable.isInvisible) 84f else 30f).getDp
        // Clones the current layout so that only order's top margin changes. It gets 84dp when the
        // label is shown, otherwise the 30dp set in init.
        ConstraintSet().also {
            it.clone(this)
            it.setMargin(order.id, ConstraintSet.TOP, marginTop)
            it.applyTo(this)
        }
        
        // Stored last so that the comparisons above see the previous model.
        lastModel = viewModel
    }
    
    /**
     * Both axes use the same scale. Translation is applied after layout, so constraints such as
     * driverName ending at tripPrice keep their untranslated positions.
     */
    fun setDriverPhotoScaleAndLabelsTranslation(scale: Float, tx: Float) {
        driverPhoto.scaleX = scale
        driverPhoto.scaleY = scale
    
        company.translationX = tx
        car.translationX = tx
        driverName.translationX = tx
        languages.translationX = tx
    }
    
    /**
     * Forwards to both buttons; disposeCompositions undoes this for the same two.
     */
    fun createCompositions() {
        close.createCompositions()
        order.createCompositions()
    }
    
    fun disposeCompositions() {
        close.disposeCompositions()
        order.disposeCompositions()
    }
    
    /**
     * Computed once, when the class is first used; later screen width changes do not resize the
     * car photo.
     */
    companion object {
        
        val DRAGGER_COLOR        = Color.argb(255, 195, 195, 195)
        /**
         * For example, a screen width of 1080 gives round(1036.8) = 1037 and a height of
         * round(1037 * 9 / 16) = round(583.31) = 583.
         */
        val CAR_PHOTO_WIDTH      = (Device.screenWidth() * 0.96f).roundToInt()
        val CAR_PHOTO_HEIGHT     = (CAR_PHOTO_WIDTH * 9f / 16f).roundToInt()
        val CAR_PHOTO_CORNER_RADIUS = 5f.getDpf()
        val DRIVER_PHOTO_SIZE    = 55f.getDp
        /**
         * More than half of DRIVER_PHOTO_SIZE's 55dp.
         */
        val DRIVER_PHOTO_CORNER_RADIUS = 36.5f.getDpf()
        val CAR_COLOR            = Colors.BRAND_PURPLE
        val COMPANY_COLOR        = Color.argb(255, 159, 159, 159)
        val FAV_BTN_SIZE         = 24f.getDp
        val FAV_BTN_BG_COLOR     = 0xFFFFFFFF.toInt()
        val DRIVER_NAME_COLOR    = Colors.BRAND_PURPLE
        val ETA_COLOR            = Colors.BRAND_PURPLE
        const val ETA_BG_COLOR   = 0xFFFFFFFF.toInt()
        val PRICE_COLOR          = Colors.BRAND_PURPLE
        val PRICE_BG_COLOR       = Color.argb(255, 244, 244, 244)
        val NOT_AVAILABLE_COLOR  = Colors.BRAND_PURPLE
        val REQUESTING_COLOR     = Colors.BRAND_PURPLE
        
        /**
         * The 100dp radius is far above the bar's 5dp height.
         */
        fun draggerBg(): Drawable = shapeDrawable(DRAGGER_COLOR, 100f.getDpf())
    
        /**
         * Corner radius equals the button's 24dp size; the shape is then wrapped by asRipple.
         */
        fun favButtonBg(): Drawable = shapeDrawable(FAV_BTN_BG_COLOR, FAV_BTN_SIZE.toFloat()).asRipple()
        
        fun etaBg(): Drawable = shapeDrawable(ETA_BG_COLOR, 19f.getDpf())
        
        /**
         * Same 100dp radius as the dragger, larger than the price pill's height.
         */
        fun priceBg(): Drawable = shapeDrawable(PRICE_BG_COLOR, 100f.getDpf())
        
    }
    
}
