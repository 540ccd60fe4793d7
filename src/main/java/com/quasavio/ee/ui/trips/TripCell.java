/*
 * Builds one row of the trips list in code. The row has a rounded car photo on the start side, a
 * time line, and pickup and destination text lines marked by two small markers joined by a thin
 * vertical path. It also has a call button that starts hidden and a bottom divider. The views are
 * public fields so other code can fill them, while this class only sets fixed styles. A single
 * ConstraintSet at the end positions everything relative to the photo column and the time line.
 */
package com.quasavio.ee.ui.trips;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quasavio.ee.R;
import com.quasavio.ee.presentation.Corner;
import com.quasavio.ee.presentation.ViewExtensionsKt;
import com.quasavio.ee.ui.util.Util;
import com.quasavio.ee.util.UIUtils;

public class TripCell extends ConstraintLayout {

    public final RoundedImageView ivCarPhoto;
    public final TextView tvTime;
    public final TextView tvPickup;
    public final TextView tvDestination;
    public final ImageView ivCall;
    public final View divider;

    public TripCell(Context context) {
        super(context);

        setId(R.id.v_root);
        // RecyclerView.LayoutParams let the row be used directly as a list item view; full width
        // with a wrapped height, so the constraint chain below sets the row height.
        setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(Util.getSelectableItemBackgroundId(context));

        ivCarPhoto = new RoundedImageView(context);
        ivCarPhoto.setId(R.id.iv_car_photo);
        ivCarPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Uses the same 15dp radius as the background shape, so the grey fill behind the image has
        // the same rounded outline as the photo.
        ivCarPhoto.setCornerRadius(UIUtils.dp(15));
        ViewCompat.setBackground(ivCarPhoto, ViewExtensionsKt.shapeDrawable(0xffdfdfdf, UIUtils.dp(15), Corner.values(), 0));
        // The width is fixed at 71dp and the height is 0, so the 4:3 ratio set below derives the
        // height: 71 × 3 / 4 = 53.25dp, centred vertically between the top and bottom anchors.
        addView(ivCarPhoto, new ConstraintLayout.LayoutParams(UIUtils.dp(71), 0));

        tvTime = new TextView(context);
        tvTime.setId(R.id.tv_time);
        tvTime.setTextColor(0xff000000);
        tvTime.setGravity(Gravity.START);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvTime.setTypeface(ViewExtensionsKt.fontMontserratSemiBold(context));
        addView(tvTime, new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT));

        View icPickup = new View(context);
        icPickup.setId(R.id.ic_pickup);
        ViewExtensionsKt.setBackgroundCompat(icPickup, ViewExtensionsKt.shapeDrawable(0xff000000, UIUtils.dp(9), Corner.values(), 0));
        addView(icPickup, new ConstraintLayout.LayoutParams(UIUtils.dp(9), UIUtils.dp(9)));

        View vPath = new View(context);
        vPath.setId(R.id.v_path);
        vPath.setBackgroundColor(Color.argb(0xff, 0xd5, 0xd5, 0xd5));
        // This is a 1dp-wide line with height 0; its constraints stretch it between the two
        // markers.
        addView(vPath, new ConstraintLayout.LayoutParams(UIUtils.dp(1), 0));

        View icDestination = new View(context);
        icDestination.setId(R.id.ic_destination);
        ViewExtensionsKt.setBackgroundCompat(icDestination, ViewExtensionsKt.shapeDrawable(Color.argb(0xff, 0xe6, 0x53, 0x00), UIUtils.dp(9), Corner.values(), 0));
        addView(icDestination, new ConstraintLayout.LayoutParams(UIUtils.dp(9), UIUtils.dp(9)));

        tvPickup = new TextView(context);
        tvPickup.setId(R.id.tv_pickup);
        tvPickup.setMaxLines(1);
        tvPickup.setGravity(Gravity.START);
        tvPickup.setTextColor(0xff000000);
        tvPickup.setEllipsize(TextUtils.TruncateAt.END);
        tvPickup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvPickup.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));
        addView(tvPickup, new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT));

        tvDestination = new TextView(context);
        tvDestination.setId(R.id.tv_destination);
        tvDestination.setMaxLines(1);
        tvDestination.setTextColor(0xff000000);
        tvDestination.setGravity(Gravity.START);
        tvDestination.setEllipsize(TextUtils.TruncateAt.END);
        tvDestination.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvDestination.setTypeface(ViewExtensionsKt.fontMontserratMedium(context));
        addView(tvDestination, new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT));

        ivCall = new ImageView(context);
        ivCall.setId(R.id.btn_call);
        // Starts GONE; while it is gone, ConstraintLayout collapses it to zero size, so the pickup
        // and destination lines, whose end anchors point at it, widen into its space.
        ivCall.setVisibility(View.GONE);
        ivCall.setScaleType(ImageView.ScaleType.CENTER);
        ivCall.setImageResource(R.drawable.call_todriver);
        ivCall.setBackgroundResource(Util.getSelectableItemBackgroundBorderlessId(context));
        // 8dp padding on every side of the 34dp box leaves 34 − 16 = 18dp for the icon, which
        // CENTER draws unscaled.
        ivCall.setPadding(UIUtils.dp(8), UIUtils.dp(8), UIUtils.dp(8), UIUtils.dp(8));
        addView(ivCall, new ConstraintLayout.LayoutParams(UIUtils.dp(34), UIUtils.dp(34)));

        divider = new View(context);
        divider.setId(R.id.divider);
        divider.setBackgroundColor(Color.argb(0x30, 0x70, 0x70, 0x70));
        // A 1dp line whose width comes from its start and end anchors below.
        addView(divider, new ConstraintLayout.LayoutParams(0, UIUtils.dp(1)));

        ConstraintSet cs = new ConstraintSet();
        cs.clone(this);
        cs.setDimensionRatio(R.id.iv_car_photo, "4:3");
        cs.connect(R.id.iv_car_photo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(13));
        cs.connect(R.id.iv_car_photo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.iv_car_photo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Both markers share the time line's start column and are centred vertically on their own
        // text line by anchoring top and bottom to it.
        cs.connect(R.id.ic_pickup, ConstraintSet.START, R.id.tv_time, ConstraintSet.START);
        cs.connect(R.id.ic_pickup, ConstraintSet.TOP, R.id.tv_pickup, ConstraintSet.TOP);
        cs.connect(R.id.ic_pickup, ConstraintSet.BOTTOM, R.id.tv_pickup, ConstraintSet.BOTTOM);
        // The 1dp gaps at each end keep the path line from touching either marker.
        cs.connect(R.id.v_path, ConstraintSet.TOP, R.id.ic_pickup, ConstraintSet.BOTTOM, UIUtils.dp(1));
        cs.connect(R.id.v_path, ConstraintSet.BOTTOM, R.id.ic_destination, ConstraintSet.TOP, UIUtils.dp(1));
        // Anchoring both start and end to the 9dp pickup marker centres the 1dp path within that
        // marker's column.
        cs.connect(R.id.v_path, ConstraintSet.START, R.id.ic_pickup, ConstraintSet.START);
        cs.connect(R.id.v_path, ConstraintSet.END, R.id.ic_pickup, ConstraintSet.END);
        cs.connect(R.id.ic_destination, ConstraintSet.START, R.id.tv_time, ConstraintSet.START);
        cs.connect(R.id.ic_destination, ConstraintSet.TOP, R.id.tv_destination, ConstraintSet.TOP);
        cs.connect(R.id.ic_destination, ConstraintSet.BOTTOM, R.id.tv_destination, ConstraintSet.BOTTOM);
        // The text column begins 13 + 71 + 12 = 96dp from the row's start edge: 13dp inset, 71dp
        // photo, then 12dp gap.
        cs.connect(R.id.tv_time, ConstraintSet.START, R.id.iv_car_photo, ConstraintSet.END, UIUtils.dp(12));
        cs.connect(R.id.tv_time, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, UIUtils.dp(8));
        cs.connect(R.id.tv_time, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        cs.connect(R.id.tv_pickup, ConstraintSet.START, R.id.ic_pickup, ConstraintSet.END, UIUtils.dp(14));
        // Vertical chain: 8dp above the time, 7dp to pickup, 2dp to destination, and 6dp below it
        // to the row bottom. With a wrapped row height, these gaps plus the text heights set the
        // row's height.
        cs.connect(R.id.tv_pickup, ConstraintSet.TOP, R.id.tv_time, ConstraintSet.BOTTOM, UIUtils.dp(7));
        cs.connect(R.id.tv_pickup, ConstraintSet.END, R.id.btn_call, ConstraintSet.START, UIUtils.dp(10));
        cs.connect(R.id.tv_destination, ConstraintSet.START, R.id.tv_pickup, ConstraintSet.START);
        cs.connect(R.id.tv_destination, ConstraintSet.TOP, R.id.tv_pickup, ConstraintSet.BOTTOM, UIUtils.dp(2));
        // The destination line copies pickup's start and end, so both lines truncate at the same
        // edge.
        cs.connect(R.id.tv_destination, ConstraintSet.END, R.id.tv_pickup, ConstraintSet.END);
        cs.connect(R.id.tv_destination, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, UIUtils.dp(6));
        cs.connect(R.id.btn_call, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(24));
        cs.connect(R.id.btn_call, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.btn_call, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // The divider starts at the text column, not under the photo.
        cs.connect(R.id.divider, ConstraintSet.START, R.id.tv_time, ConstraintSet.START);
        cs.connect(R.id.divider, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        cs.connect(R.id.divider, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.applyTo(this);
    }
}
