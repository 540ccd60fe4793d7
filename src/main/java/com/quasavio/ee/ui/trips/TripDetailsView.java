/*
 * Builds a trip-details screen in code. The root is a white FrameLayout that absorbs touches.
 * Inside it, a scrolling ConstraintLayout stacks, top to bottom: a map image, the date, pickup and
 * destination rows with times, cost and payment, a receipt button, car and driver info, a
 * favorites button, a rating bar, a tips slot, and call and support buttons. The constructor
 * creates each child, adds the content views to clContent, clones that layout into a
 * ConstraintSet, declares every size and connection, and applies them in one pass. The set can
 * only be cloned once those children exist with ids. Outside the scroll view sit a custom-tip
 * overlay, a back button and a progress view, layered by elevation. setCallButtonVisible later
 * re-clones the live constraints to adjust the bottom spacing.
 */
package com.quasavio.ee.ui.trips;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasavio.ee.GlobalExtensionsAndFunctionsKt;
import com.quasavio.ee.R;
import com.quasavio.ee.feature.trip.tips.AddCustomAmountOverlay;
import com.quasavio.ee.presentation.Corner;
import com.quasavio.ee.presentation.ViewExtensionsKt;
import com.quasavio.ee.ui.common.ProgressView;
import com.quasavio.ee.ui.util.Util;
import com.quasavio.ee.util.Device;
import com.quasavio.ee.util.UIUtils;

/**
 * Root container. Children draw in add order, re-sorted by elevation: the scroll view at 0, then
 * the back button and progress view at 2dp in that order, then the tip overlay at 3dp. So the
 * overlay draws over everything else, and the progress view draws over the back button.
 */
public class TripDetailsView extends FrameLayout {

	/**
	 * Widgets other code fills with trip data or listeners. Each is assigned once in the
	 * constructor. Those placed in clContent also get an id there, which the ConstraintSet needs
	 * in order to address them.
	 */
	public final TextView tvDateTitle;
	public final TextView tvDate;
	public final ImageView ivMap;
	public final TextView tvPickup;
	public final TextView tvStartTime;
	public final TextView tvFinishTime;
	public final TextView tvDestination;
	public final Button btnSendReceipt;
	public final TextView tvCostTitle;
	public final TextView tvCost;
	public final TextView tvPayment;
	public final TextView tvCarSection;
	public final RoundedImageView ivCarPhoto;
	public final TextView tvTaxiCompany;
	public final TextView tvCarInfo;
	public final RoundedImageView ivDriverPhoto;
	public final TextView tvDriverName;
	public final Button tvAddDriverToFavorites;
	public final TextView tvRatingTitle;
	/**
	 * Five-star bar whose third progress layer is tinted in the constructor.
	 */
	public final AppCompatRatingBar rbRating;
	/**
	 * Holder for tip controls, which are added by other code. It wraps its height, so divider4 and
	 * the support button below it move down by whatever it ends up holding.
	 */
	public final FrameLayout tipsContainer;
	public final Button btnCallDriver;
	public final Button btnContactSupport;
	public final ImageButton btnBack;
	public final ProgressView progressView;
	/**
	 * Constraint layout inside the scroll view that holds every content row; setCallButtonVisible
	 * edits its constraints after construction.
	 */
	public final ConstraintLayout clContent;
	/**
	 * Full-size layer added straight to the root rather than to the scroll view, so it stays fixed
	 * while the content scrolls. Its 3dp elevation lifts it above the progress view and back
	 * button.
	 */
	public final AddCustomAmountOverlay tipsCustomAmountOverlay;

	public TripDetailsView(Context context) {
		super(context);

		setBackgroundColor(Color.WHITE);
		// Being clickable and focusable lets this view take taps and focus that land on its empty
		// areas, instead of letting them fall through to whatever lies beneath it in the parent.
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// The scroll view fills the root while clContent inside it wraps its height, so the page
		// scrolls only once the rows grow taller than the screen.
		NestedScrollView nsvContent = new NestedScrollView(context);
		nsvContent.setId(R.id.nsv_content);
		addView(nsvContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tipsCustomAmountOverlay = new AddCustomAmountOverlay(getContext());
		tipsCustomAmountOverlay.setId(R.id.container2);
		tipsCustomAmountOverlay.setElevation(UIUtils.dp(3));
		this.addView(tipsCustomAmountOverlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		clContent = new ConstraintLayout(context);
		nsvContent.addView(clContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		// Size and position come later from the constraint set: full content width, and a height
		// derived from the screen width.
		ivMap = new ImageView(context);
		ivMap.setId(R.id.iv_map);
		ivMap.setScaleType(ImageView.ScaleType.CENTER_CROP);

		/* tv_date */
		tvDateTitle = new TextView(context);
		tvDateTitle.setId(R.id.tv_date);
		tvDateTitle.setTextColor(Color.BLACK);
		tvDateTitle.setGravity(8388611);
		tvDateTitle.setText(R.string.trip_details_title);
		// Text sizes here and throughout use DIP rather than SP, so they do not follow the system
		// font-size setting.
		tvDateTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		tvDateTitle.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* tv_time */
		tvDate = new TextView(context);
		tvDate.setId(R.id.tv_time);
		tvDate.setTextColor(Color.BLACK);
		tvDate.setGravity(8388611);
		tvDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		tvDate.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));

		// Pickup marker. Together with v_path and the destination marker, it forms the route
		// column beside the two address rows.
		ImageView ic_pickup = new ImageView(context);
		ic_pickup.setId(R.id.ic_pickup);
		ic_pickup.setImageResource(R.drawable.ic_lamp_pick);
		ViewExtensionsKt.setBackgroundCompat(ic_pickup, ViewExtensionsKt.shapeDrawable(Color.BLACK, UIUtils.dp(9), Corner.values(), 0F));

		// Connector line whose height is never set directly; the constraint set stretches it
		// between the two markers.
		View v_path = new View(context);
		v_path.setId(R.id.v_path);
		v_path.setBackgroundColor(Color.argb(255, 213, 213, 213));

		ImageView ic_destination = new ImageView(context);
		ic_destination.setId(R.id.ic_destination);
		ic_destination.setImageResource(R.drawable.ic_lamp_drop);
		ViewExtensionsKt.setBackgroundCompat(ic_destination, ViewExtensionsKt.shapeDrawable(Color.argb(255, 230, 83, 0), UIUtils.dp(9), Corner.values(), 0F));

		/* tv_pickup */
		tvPickup = new TextView(context);
		// One line with an end ellipsis, so a long address is cut short instead of wrapping or
		// pushing the start time out of its row.
		tvPickup.setId(R.id.tv_pickup);
		tvPickup.setMaxLines(1);
		tvPickup.setGravity(8388611);
		tvPickup.setTextColor(Color.BLACK);
		tvPickup.setEllipsize(TextUtils.TruncateAt.END);
		tvPickup.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvPickup.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));

		/* tv_start */
		tvStartTime = new TextView(context);
		tvStartTime.setId(R.id.tv_start);
		tvStartTime.setTextColor(Color.BLACK);
		tvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvStartTime.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* tv_destination */
		tvDestination = new TextView(context);
		// Same single-line, ellipsizing treatment as the pickup text, so both address rows keep a
		// fixed height.
		tvDestination.setId(R.id.tv_destination);
		tvDestination.setMaxLines(1);
		tvDestination.setTextColor(Color.BLACK);
		tvDestination.setGravity(8388611);
		tvDestination.setEllipsize(TextUtils.TruncateAt.END);
		tvDestination.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvDestination.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));

		/* tv_end */
		tvFinishTime = new TextView(context);
		tvFinishTime.setId(R.id.tv_end);
		tvFinishTime.setTextColor(Color.BLACK);
		tvFinishTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvFinishTime.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* tv_cost */
		tvCostTitle = new TextView(context);
		// Fixed label placed to the left of the price; the price text itself is set by other code.
		tvCostTitle.setId(R.id.tv_cost);
		tvCostTitle.setTextColor(Color.BLACK);
		tvCostTitle.setText(R.string.trip_details_cost_title);
		tvCostTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tvCostTitle.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* tv_price */
		tvCost = new TextView(context);
		tvCost.setId(R.id.tv_price);
		tvCost.setTextColor(Color.BLACK);
		tvCost.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tvCost.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));

		/* tv_payment */
		tvPayment = new TextView(context);
		tvPayment.setId(R.id.tv_payment);
		// Smaller grey line that sits right-aligned under the price.
		tvPayment.setTextColor(Color.argb(255, 108, 108, 108));
		tvPayment.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		tvPayment.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));


		/* btn_send_receipt */
		btnSendReceipt = new Button(context);
		btnSendReceipt.setId(R.id.btn_send_receipt);
		btnSendReceipt.setAllCaps(false);
		btnSendReceipt.setText(R.string.trip_details_btn_send_receipt_to_mail);
		btnSendReceipt.setTextColor(Color.argb(255, 230, 83, 0));
		btnSendReceipt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		btnSendReceipt.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));
		btnSendReceipt.setCompoundDrawablePadding(UIUtils.dp(10));
		btnSendReceipt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mailto, 0, 0, 0);
		ViewExtensionsKt.setBackgroundCompat(btnSendReceipt, null);

		/* tv_car_section */
		tvCarSection = new TextView(context);
		tvCarSection.setId(R.id.tv_car_section);
		tvCarSection.setText(R.string.trip_details_cab_info_section_title);
		tvCarSection.setGravity(8388611);
		tvCarSection.setTextColor(Color.argb(255, 96, 96, 96));
		tvCarSection.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvCarSection.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* iv_car_photo */
		ivCarPhoto = new RoundedImageView(context);
		ivCarPhoto.setId(R.id.iv_car_photo);
		ivCarPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivCarPhoto.setCornerRadius(UIUtils.dp(20));
		ViewExtensionsKt.setBackgroundCompat(ivCarPhoto, ViewExtensionsKt.shapeDrawable(Color.argb(255, 235, 235, 235), UIUtils.dp(20), Corner.values(), 0F));

		/* tv_company */
		tvTaxiCompany = new TextView(context);
		tvTaxiCompany.setId(R.id.tv_company);
		tvTaxiCompany.setMaxLines(1);
		tvTaxiCompany.setTextColor(Color.BLACK);
		tvTaxiCompany.setGravity(8388611);
		tvTaxiCompany.setEllipsize(TextUtils.TruncateAt.END);
		tvTaxiCompany.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		tvTaxiCompany.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));

		/* tv_car */
		tvCarInfo = new TextView(context);
		tvCarInfo.setId(R.id.tv_car);
		// Up to two lines, unlike the single-line company and driver texts around it.
		tvCarInfo.setMaxLines(2);
		tvCarInfo.setGravity(8388611);
		tvCarInfo.setTextColor(Color.BLACK);
		tvCarInfo.setEllipsize(TextUtils.TruncateAt.END);
		tvCarInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvCarInfo.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* iv_driver_photo */
		ivDriverPhoto = new RoundedImageView(context);
		ivDriverPhoto.setId(R.id.iv_driver_photo);
		ivDriverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// A 50dp corner radius on a view later constrained to 50 by 50dp is at least half its
		// side, which rounds the image into a circle. The 2dp padding on every side shrinks the
		// image inside its white background shape.
		ivDriverPhoto.setCornerRadius(UIUtils.dp(50));
		ivDriverPhoto.setPadding(UIUtils.dp(2), UIUtils.dp(2), UIUtils.dp(2), UIUtils.dp(2));
		ViewExtensionsKt.setBackgroundCompat(ivDriverPhoto, ViewExtensionsKt.shapeDrawable(Color.WHITE, UIUtils.dp(50), Corner.values(),
				0F));

		/* tv_driver_name */
		tvDriverName = new TextView(context);
		tvDriverName.setId(R.id.tv_driver_name);
		tvDriverName.setMaxLines(1);
		tvDriverName.setGravity(8388611);
		tvDriverName.setTextColor(Color.BLACK);
		tvDriverName.setEllipsize(TextUtils.TruncateAt.END);
		tvDriverName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvDriverName.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));

		/* tv_add_to_favorites */
		tvAddDriverToFavorites = new Button(context);
		tvAddDriverToFavorites.setId(R.id.tv_add_to_favorites);
		tvAddDriverToFavorites.setAllCaps(false);
		tvAddDriverToFavorites.setTextColor(Color.argb(255, 255, 62, 144));
		tvAddDriverToFavorites.setText(R.string.trip_details_add_driver_to_favorites);
		tvAddDriverToFavorites.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		// OR-ing in UNDERLINE_TEXT_FLAG keeps whatever paint flags are already set and only adds
		// the underline.
		tvAddDriverToFavorites.setPaintFlags(tvAddDriverToFavorites.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvAddDriverToFavorites.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));
		tvAddDriverToFavorites.setCompoundDrawablePadding(UIUtils.dp(14));

		tvAddDriverToFavorites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
		ViewExtensionsKt.setBackgroundCompat(tvAddDriverToFavorites, null);

		/* tv_title */
		tvRatingTitle = new TextView(context);
		tvRatingTitle.setId(R.id.tv_title);
		tvRatingTitle.setTextColor(Color.argb(255, 96, 96, 96));
		tvRatingTitle.setText(R.string.trip_details_rating_title);
		tvRatingTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		tvRatingTitle.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));

		/* rb_rating */
		rbRating = new AppCompatRatingBar(context);
		rbRating.setId(R.id.rb_rating);
		rbRating.setNumStars(5);

		// tint the filled stars layer
		LayerDrawable stars = (LayerDrawable) rbRating.getProgressDrawable();
		if (stars != null) {
			Drawable filledStar = DrawableCompat.wrap(stars.getDrawable(2));
			DrawableCompat.setTint(filledStar, Color.argb(255, 201, 18, 52));
		}

		tipsContainer = new FrameLayout(getContext());
		tipsContainer.setId(R.id.container);




		/* btn_call */
		btnCallDriver = new Button(context);
		btnCallDriver.setId(R.id.btn_call);
		btnCallDriver.setTextColor(Color.BLACK);
		btnCallDriver.setText(R.string.call_to_driver);
		btnCallDriver.setAllCaps(false);
		btnCallDriver.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		btnCallDriver.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));
		btnCallDriver.setCompoundDrawablePadding(UIUtils.dp(40));
		btnCallDriver.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_black_24dp, 0, 0, 0);

		// Keeps 12dp top and bottom padding, whereas the support button below sets 0, so the two
		// buttons can end up with different heights.
		btnCallDriver.setPadding(UIUtils.dp(12), UIUtils.dp(12), UIUtils.dp(75), UIUtils.dp(12));

		ViewExtensionsKt.setBackgroundCompat(btnCallDriver, Util.defStrokedButtonStateListBackground(Color.BLACK, Color.argb(255, 235, 235, 235), UIUtils.dp(7), UIUtils.dp
				(1.5f)));

		/* btn1 */
		btnContactSupport = new Button(context);
		btnContactSupport.setId(R.id.btn1);
		btnContactSupport.setTextColor(Color.BLACK);
		btnContactSupport.setText(R.string.nav_drawer_item_feedback);
		btnContactSupport.setAllCaps(false);
		btnContactSupport.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		btnContactSupport.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));
		btnContactSupport.setCompoundDrawablePadding(UIUtils.dp(40));
		// Tints the support icon black; the call button gets no such tint.
		// TextView.setCompoundDrawableTintList exists only from API 23.
		btnContactSupport.setCompoundDrawableTintList(ColorStateList.valueOf(Color.BLACK));
		btnContactSupport.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_support_chat_24, 0, 0, 0);
		btnContactSupport.setPadding(UIUtils.dp(12), 0, UIUtils.dp(75), 0);
		ViewExtensionsKt.setBackgroundCompat(btnContactSupport, Util.defStrokedButtonStateListBackground(Color.BLACK, Color.argb(255, 235, 235, 235), UIUtils.dp(7), UIUtils.dp
				(1.5f)));

		// Has no id and sits directly in the root, outside clContent, so the ConstraintSet never
		// touches it. It is a fixed 40dp square 12dp from the top and start edges that stays put
		// while the content scrolls.
		btnBack = new ImageButton(context);
		btnBack.setImageResource(R.drawable.ic_back);
		GlobalExtensionsAndFunctionsKt.mirror(btnBack);

		ViewExtensionsKt.setBackgroundCompat(btnBack, ViewExtensionsKt.shapeDrawable(Color.WHITE, UIUtils.dp(40), Corner.values(), 0F));
		ViewExtensionsKt.setElevationCompat(btnBack, UIUtils.dp(2));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIUtils.dp(40), UIUtils.dp(40));
		// The start margin follows layout direction, unlike the absolute left and right paddings
		// used on the call and support buttons.
		layoutParams.setMarginStart(UIUtils.dp(12));
		layoutParams.topMargin = UIUtils.dp(12);
		addView(btnBack, layoutParams);

		// Full-screen view at 2dp elevation, drawn over the scroll content and, being added later,
		// over the back button. When it shows is decided elsewhere.
		progressView = new ProgressView(context);
		ViewExtensionsKt.setElevationCompat(progressView, UIUtils.dp(2));
		addView(progressView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Five 1dp light-grey rules separate the sections. The first one, divider, also carries
		// the 29dp side insets that many rows align to.
		View divider = new View(context);
		divider.setId(R.id.divider);
		divider.setBackgroundColor(Color.argb(255, 230, 230, 230));

		View divider1 = new View(context);
		divider1.setId(R.id.divider1);
		divider1.setBackgroundColor(Color.argb(255, 230, 230, 230));

		View divider2 = new View(context);
		divider2.setId(R.id.divider2);
		divider2.setBackgroundColor(Color.argb(255, 230, 230, 230));

		View divider3 = new View(context);
		divider3.setId(R.id.divider3);
		divider3.setBackgroundColor(Color.argb(255, 230, 230, 230));

		View divider4 = new View(context);
		divider4.setId(R.id.divider4);
		divider4.setBackgroundColor(Color.argb(255, 230, 230, 230));

		View v_helper_1 = new View(context);
		v_helper_1.setId(R.id.v_helper_1);

		// Every view the set positions must already be a child of clContent with an id before
		// set.clone runs, because clone reads the children's params and throws for a child without
		// an id. Add order also sets drawing order for overlaps: the driver photo, added after the
		// car photo, draws on top of it.
		clContent.addView(ivMap);
		clContent.addView(tvDateTitle);
		clContent.addView(tvDate);
		clContent.addView(ic_pickup);
		clContent.addView(v_path);
		clContent.addView(ic_destination);
		clContent.addView(tvPickup);
		clContent.addView(tvStartTime);
		clContent.addView(tvDestination);
		clContent.addView(tvFinishTime);
		clContent.addView(divider);
		clContent.addView(tvCostTitle);
		clContent.addView(tvCost);
		clContent.addView(tvPayment);
		clContent.addView(btnSendReceipt);
		clContent.addView(tvCarSection);
		clContent.addView(divider1);
		clContent.addView(ivCarPhoto);
		clContent.addView(v_helper_1);
		clContent.addView(ivDriverPhoto);
		clContent.addView(tvTaxiCompany);
		clContent.addView(tvCarInfo);
		clContent.addView(tvDriverName);
		clContent.addView(divider2);
		clContent.addView(tvAddDriverToFavorites);
		clContent.addView(divider3);
		clContent.addView(tvRatingTitle);
		clContent.addView(rbRating);
		clContent.addView(divider4);
		clContent.addView(btnCallDriver);
		clContent.addView(btnContactSupport);
		clContent.addView(tipsContainer);




		// Starting from a clone of the children's current params, the calls below overwrite sizes
		// and connections per view. None of it takes effect until applyTo.
		ConstraintSet set = new ConstraintSet();
		set.clone(clContent);



		// Width 0 is MATCH_CONSTRAINT, so the map spans its start and end anchors, which here are
		// the full parent width. The height is half of Device.screenWidth() truncated to int; a
		// value of 1080 gives 540.
		set.constrainWidth(ivMap.getId(), 0);
		set.constrainHeight(ivMap.getId(), (int)(0.5f * Device.INSTANCE.screenWidth()));
		set.connect(ivMap.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
		set.connect(ivMap.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		set.connect(ivMap.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

		// Starts at divider's start so it shares the 29dp inset, and sits 19dp below the map.
		set.constrainWidth(tvDateTitle.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvDateTitle.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvDateTitle.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(tvDateTitle.getId(), ConstraintSet.TOP, ivMap.getId(), ConstraintSet.BOTTOM, UIUtils.dp(19));

		// The date fills the rest of the row, from 5dp after the title to divider's end. It is
		// bottom-aligned with the title so the two texts share a bottom edge.
		set.constrainWidth(tvDate.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvDate.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvDate.getId(), ConstraintSet.START, tvDateTitle.getId(), ConstraintSet.END, UIUtils.dp(5));
		set.connect(tvDate.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);
		set.connect(tvDate.getId(), ConstraintSet.BOTTOM, tvDateTitle.getId(), ConstraintSet.BOTTOM);

		// With a fixed 13dp height and both top and bottom tied to the pickup text, the marker is
		// centred vertically on that text.
		set.constrainWidth(ic_pickup.getId(), UIUtils.dp(13));
		set.constrainHeight(ic_pickup.getId(), UIUtils.dp(13));
		set.connect(ic_pickup.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(ic_pickup.getId(), ConstraintSet.TOP, tvPickup.getId(), ConstraintSet.TOP);
		set.connect(ic_pickup.getId(), ConstraintSet.BOTTOM, tvPickup.getId(), ConstraintSet.BOTTOM);

		// Height 0 with top and bottom anchors stretches the 1dp line over the gap between the
		// markers, less 2.5dp at each end. Tying both sides to the pickup marker centres it under
		// the marker. The destination marker has the same 13dp width and start, so the line is
		// centred on it too.
		set.constrainWidth(v_path.getId(), UIUtils.dp(1));
		set.constrainHeight(v_path.getId(), 0);
		set.connect(v_path.getId(), ConstraintSet.TOP, ic_pickup.getId(), ConstraintSet.BOTTOM, UIUtils.dp(2.5f));
		set.connect(v_path.getId(), ConstraintSet.BOTTOM, ic_destination.getId(), ConstraintSet.TOP, UIUtils.dp(2.5f));
		set.connect(v_path.getId(), ConstraintSet.START, ic_pickup.getId(), ConstraintSet.START);
		set.connect(v_path.getId(), ConstraintSet.END, ic_pickup.getId(), ConstraintSet.END);

		set.constrainWidth(ic_destination.getId(), UIUtils.dp(13));
		set.constrainHeight(ic_destination.getId(), UIUtils.dp(13));
		set.connect(ic_destination.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(ic_destination.getId(), ConstraintSet.TOP, tvDestination.getId(), ConstraintSet.TOP);
		set.connect(ic_destination.getId(), ConstraintSet.BOTTOM, tvDestination.getId(), ConstraintSet.BOTTOM);

		// Takes the width left between 14dp after the marker and 10dp before the start time. The
		// time wraps its content, so a longer time narrows the address, which then ellipsizes.
		set.constrainWidth(tvPickup.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvPickup.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvPickup.getId(), ConstraintSet.START, ic_pickup.getId(), ConstraintSet.END, UIUtils.dp(14));
		// Vertical chain of the route block: the date, then pickup 28dp lower, destination 13dp
		// below that, and divider 17dp under the destination.
		set.connect(tvPickup.getId(), ConstraintSet.TOP, tvDate.getId(), ConstraintSet.BOTTOM, UIUtils.dp(28));
		set.connect(tvPickup.getId(), ConstraintSet.END, tvStartTime.getId(), ConstraintSet.START, UIUtils.dp(10));

		set.constrainWidth(tvStartTime.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvStartTime.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvStartTime.getId(), ConstraintSet.TOP, tvPickup.getId(), ConstraintSet.TOP);
		set.connect(tvStartTime.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// Mirrors the pickup row: same start, with the finish time on its right 10dp away.
		set.constrainWidth(tvDestination.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvDestination.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvDestination.getId(), ConstraintSet.START, tvPickup.getId(), ConstraintSet.START);
		set.connect(tvDestination.getId(), ConstraintSet.TOP, tvPickup.getId(), ConstraintSet.BOTTOM, UIUtils.dp(13));
		set.connect(tvDestination.getId(), ConstraintSet.END, tvFinishTime.getId(), ConstraintSet.START, UIUtils.dp(10));


		set.constrainWidth(tvFinishTime.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvFinishTime.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvFinishTime.getId(), ConstraintSet.TOP, tvDestination.getId(), ConstraintSet.TOP);
		set.connect(tvFinishTime.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// divider frames the page horizontally at 29dp from each parent edge. The route rows, cost
		// block, car rows and other dividers attach their start or end to it, so changing these
		// two margins shifts all of them together.
		set.constrainWidth(divider.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(divider.getId(), UIUtils.dp(1));
		set.connect(divider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(29));
		set.connect(divider.getId(), ConstraintSet.TOP, tvDestination.getId(), ConstraintSet.BOTTOM, UIUtils.dp(17));
		set.connect(divider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(29));

		// The cost title has no start constraint. It hangs 5dp to the left of the price and is
		// bottom-aligned with it, so the pair stays right-aligned as a unit at divider's end.
		set.constrainWidth(tvCostTitle.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvCostTitle.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvCostTitle.getId(), ConstraintSet.END, tvCost.getId(), ConstraintSet.START, UIUtils.dp(5));
		set.connect(tvCostTitle.getId(), ConstraintSet.BOTTOM, tvCost.getId(), ConstraintSet.BOTTOM);

		set.constrainWidth(tvCost.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvCost.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvCost.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, UIUtils.dp(8));
		set.connect(tvCost.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// Right-aligned under the price with a 1dp gap; the receipt button follows 24dp lower,
		// also at divider's end.
		set.constrainWidth(tvPayment.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvPayment.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvPayment.getId(), ConstraintSet.TOP, tvCost.getId(), ConstraintSet.BOTTOM, UIUtils.dp(1));
		set.connect(tvPayment.getId(), ConstraintSet.END, tvCost.getId(), ConstraintSet.END);

		set.constrainWidth(btnSendReceipt.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(btnSendReceipt.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(btnSendReceipt.getId(), ConstraintSet.TOP, tvPayment.getId(), ConstraintSet.BOTTOM, UIUtils.dp(24));
		set.connect(btnSendReceipt.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// Section title spans the divider's width 35dp below the receipt button, with divider1
		// drawn 4dp under it.
		set.constrainWidth(tvCarSection.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvCarSection.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvCarSection.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(tvCarSection.getId(), ConstraintSet.TOP, btnSendReceipt.getId(), ConstraintSet.BOTTOM, UIUtils.dp(35));
		set.connect(tvCarSection.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);


		set.constrainWidth(divider1.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(divider1.getId(), UIUtils.dp(1));
		set.connect(divider1.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(divider1.getId(), ConstraintSet.TOP, tvCarSection.getId(), ConstraintSet.BOTTOM, UIUtils.dp(4));
		set.connect(divider1.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// Fixed 109 by 82dp car photo at divider's start, 12dp under divider1.
		set.constrainWidth(ivCarPhoto.getId(), UIUtils.dp(109));
		set.constrainHeight(ivCarPhoto.getId(), UIUtils.dp(82));
		set.connect(ivCarPhoto.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(ivCarPhoto.getId(), ConstraintSet.TOP, divider1.getId(), ConstraintSet.BOTTOM, UIUtils.dp(12));

		// zero-size anchor near the car photo's bottom-end corner; the driver photo is centred on it
		set.constrainWidth(v_helper_1.getId(), 0);
		set.constrainHeight(v_helper_1.getId(), 0);
		// Margins on an end-to-end and a bottom-to-bottom connection pull the anchor inward. It
		// therefore sits 18dp in from the car photo's end edge and 18dp up from its bottom.
		set.connect(v_helper_1.getId(), ConstraintSet.END, ivCarPhoto.getId(), ConstraintSet.END, UIUtils.dp(18));
		set.connect(v_helper_1.getId(), ConstraintSet.BOTTOM, ivCarPhoto.getId(), ConstraintSet.BOTTOM, UIUtils.dp(18));

		// Tying all four sides of the 50dp photo to the zero-size anchor centres the photo on it,
		// so it extends 25dp each way. That overlaps the car photo and overhangs its end and
		// bottom edges by 25 - 18 = 7dp.
		set.constrainWidth(ivDriverPhoto.getId(), UIUtils.dp(50));
		set.constrainHeight(ivDriverPhoto.getId(), UIUtils.dp(50));
		set.connect(ivDriverPhoto.getId(), ConstraintSet.START, v_helper_1.getId(), ConstraintSet.START);
		set.connect(ivDriverPhoto.getId(), ConstraintSet.END, v_helper_1.getId(), ConstraintSet.END);
		set.connect(ivDriverPhoto.getId(), ConstraintSet.TOP, v_helper_1.getId(), ConstraintSet.TOP);
		set.connect(ivDriverPhoto.getId(), ConstraintSet.BOTTOM, v_helper_1.getId(), ConstraintSet.BOTTOM);

		// The company text starts 11dp after the driver photo rather than after the car photo, so
		// it clears the 7dp overhang. It is top-aligned with the car photo and runs to divider's
		// end.
		set.constrainWidth(tvTaxiCompany.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvTaxiCompany.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvTaxiCompany.getId(), ConstraintSet.START, ivDriverPhoto.getId(), ConstraintSet.END, UIUtils.dp(11));
		set.connect(tvTaxiCompany.getId(), ConstraintSet.TOP, ivCarPhoto.getId(), ConstraintSet.TOP);
		set.connect(tvTaxiCompany.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// Directly under the company text, sharing its start and end so both lines have one width.
		set.constrainWidth(tvCarInfo.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvCarInfo.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvCarInfo.getId(), ConstraintSet.START, tvTaxiCompany.getId(), ConstraintSet.START);
		set.connect(tvCarInfo.getId(), ConstraintSet.TOP, tvTaxiCompany.getId(), ConstraintSet.BOTTOM);
		set.connect(tvCarInfo.getId(), ConstraintSet.END, tvTaxiCompany.getId(), ConstraintSet.END);

		// Pinned to the car photo's bottom rather than chained under the car info, so it lines up
		// with the bottom of the photo.
		set.constrainWidth(tvDriverName.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tvDriverName.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvDriverName.getId(), ConstraintSet.START, tvTaxiCompany.getId(), ConstraintSet.START);
		set.connect(tvDriverName.getId(), ConstraintSet.END, tvTaxiCompany.getId(), ConstraintSet.END);
		set.connect(tvDriverName.getId(), ConstraintSet.BOTTOM, ivCarPhoto.getId(), ConstraintSet.BOTTOM);

		// Hangs from the driver photo, whose bottom lies 7dp below the car photo's, so divider2
		// sits 9 + 7 = 16dp under the car photo.
		set.constrainWidth(divider2.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(divider2.getId(), UIUtils.dp(1));
		set.connect(divider2.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(divider2.getId(), ConstraintSet.TOP, ivDriverPhoto.getId(), ConstraintSet.BOTTOM, UIUtils.dp(9));
		set.connect(divider2.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// Centred across the full parent width rather than the divider's width, 21dp below
		// divider2; divider3 follows 22dp under it.
		set.constrainWidth(tvAddDriverToFavorites.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvAddDriverToFavorites.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvAddDriverToFavorites.getId(), ConstraintSet.TOP, divider2.getId(), ConstraintSet.BOTTOM, UIUtils.dp(21));
		set.connect(tvAddDriverToFavorites.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
		set.connect(tvAddDriverToFavorites.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

		set.constrainWidth(divider3.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(divider3.getId(), UIUtils.dp(1));
		set.connect(divider3.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(divider3.getId(), ConstraintSet.TOP, tvAddDriverToFavorites.getId(), ConstraintSet.BOTTOM, UIUtils
				.dp(22));
		set.connect(divider3.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);

		// The rating title starts at divider3's start 12dp below it, and the bar is centred in the
		// parent 4dp under the title.
		set.constrainWidth(tvRatingTitle.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(tvRatingTitle.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tvRatingTitle.getId(), ConstraintSet.START, divider3.getId(), ConstraintSet.START);
		set.connect(tvRatingTitle.getId(), ConstraintSet.TOP, divider3.getId(), ConstraintSet.BOTTOM, UIUtils.dp(12));

		set.constrainWidth(rbRating.getId(), ConstraintSet.WRAP_CONTENT);
		set.constrainHeight(rbRating.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(rbRating.getId(), ConstraintSet.TOP, tvRatingTitle.getId(), ConstraintSet.BOTTOM, UIUtils.dp(4));
		set.connect(rbRating.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
		set.connect(rbRating.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

		// Uses its own 16dp side insets instead of the divider's 29dp, so tip content runs wider
		// than the rows above. It is placed 40dp below the rating bar.
		set.constrainWidth(tipsContainer.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(tipsContainer.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(tipsContainer.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils
				.dp(16));
		set.connect(tipsContainer.getId(), ConstraintSet.TOP, rbRating.getId(), ConstraintSet.BOTTOM, UIUtils.dp(40));
		set.connect(tipsContainer.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils
				.dp(16));




		// divider4 hangs 26dp below the tips container, so it tracks that container's wrapped
		// height.
		set.constrainWidth(divider4.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(divider4.getId(), UIUtils.dp(1));
		set.connect(divider4.getId(), ConstraintSet.START, divider.getId(), ConstraintSet.START);
		set.connect(divider4.getId(), ConstraintSet.TOP, tipsContainer.getId(), ConstraintSet.BOTTOM, UIUtils.dp
				(26));
		set.connect(divider4.getId(), ConstraintSet.END, divider.getId(), ConstraintSet.END);


		// Both top and bottom are tied, and clContent wraps its height, so this chain decides
		// where the content ends: 42dp below this button. The 29dp side insets are repeated
		// against the parent rather than attached to divider, so they must be kept in step with it
		// by hand.
		set.constrainWidth(btnContactSupport.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(btnContactSupport.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(btnContactSupport.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(29));
		set.connect(btnContactSupport.getId(), ConstraintSet.TOP, divider4.getId(), ConstraintSet.BOTTOM, UIUtils.dp(26));
		set.connect(btnContactSupport.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(29));
		set.connect(btnContactSupport.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, UIUtils.dp(42));

		// Has only a bottom anchor, 56dp above the content bottom, and no top, so it grows upward
		// from there at its wrapped height. Until setCallButtonVisible runs it stays visible while
		// the support button keeps its 42dp bottom margin, so the two share vertical space; that
		// method separates them.
		set.constrainWidth(btnCallDriver.getId(), ConstraintSet.MATCH_CONSTRAINT);
		set.constrainHeight(btnCallDriver.getId(), ConstraintSet.WRAP_CONTENT);
		set.connect(btnCallDriver.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(29));
		set.connect(btnCallDriver.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(29));
		set.connect(btnCallDriver.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, UIUtils.dp(56));

		// Writes every collected size and connection onto clContent's children in one pass.
		set.applyTo(clContent);

	}

	/**
	 * Shows or hides the call button. Because the call button hangs 56dp above the bottom with
	 * nothing above it, showing it also raises the contact-support button's bottom margin to
	 * 125dp. That leaves 125 - 56 = 69dp of space for the call button's height and the gap above
	 * it. Hiding it restores the 42dp margin.
	 */
	public void setCallButtonVisible(boolean visible) {
			// GONE rather than INVISIBLE, so a hidden button takes no space. Nothing is
			// constrained to it, so hiding it moves no other view by itself.
			btnCallDriver.setVisibility(visible ? VISIBLE : GONE);
				// Cloning the live layout keeps every constraint the constructor applied, so only
				// the margin set below changes.
				ConstraintSet set = new ConstraintSet();
				set.clone(clContent);
				// Because clContent wraps its height, this margin also changes the scrollable
				// length: going from 42 to 125dp adds 83dp at the bottom. Repeating a call with
				// the same value reapplies the same margin.
				set.setMargin(btnContactSupport.getId(), ConstraintSet.BOTTOM, UIUtils.dp(visible ? 125 : 42));
				set.applyTo(clContent);
	}
}
