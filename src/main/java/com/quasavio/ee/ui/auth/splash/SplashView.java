/*
 * Builds the splash screen: a logo block in the upper part, and a card at the bottom that holds a
 * form title and a country code and phone number row, with an image above the card. One
 * ConstraintSet places every child. The lower part is stacked from the bottom up: the phone row
 * sits 42dp above the bottom, the form title above it, the image above the title, and the card
 * runs from the image's bottom to the parent's bottom. As a result, the card's height follows the
 * image's height. Two boolean resources decide whether the logo underline and the slogan show.
 */
package com.quasavio.ee.ui.auth.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.quasavio.ee.R;
import com.quasavio.ee.presentation.RoundCornersMode;
import com.quasavio.ee.util.Device;

import static com.quasavio.ee.presentation.ViewExtensionsKt.applyCardStyle;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratBold;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratMedium;
import static com.quasavio.ee.presentation.ViewExtensionsKt.gradientDrawable;
import static com.quasavio.ee.presentation.ViewExtensionsKt.setBackgroundCompat;
import static com.quasavio.ee.util.UIUtils.dp;

public class SplashView extends ConstraintLayout {

    final AppCompatImageView ivLogo;
    final View logoUnderline;
    final AppCompatTextView tvTitle;
    final TextView tvFormTitle;
    public final TextInputEditText etCountryCode;
    public final TextInputEditText etTelephone;

    public SplashView(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The background is a top-to-bottom gradient between white and a light grey.
        final GradientDrawable background = (GradientDrawable) gradientDrawable(Color.WHITE,
                Color.argb(255, 221, 221, 221),
                0,
                GradientDrawable.Orientation.TOP_BOTTOM);
        setBackgroundCompat(this, background);

        //region Views
        ivLogo = new AppCompatImageView(context);
        ivLogo.setId(R.id.iv_logo);
        ivLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivLogo.setImageResource(R.drawable.ic_logo_icon_text);
        addView(ivLogo, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        logoUnderline = new View(context);
        logoUnderline.setId(R.id.divider);
        logoUnderline.setBackgroundColor(Color.argb(0xFF, 0xE3, 0xE3, 0xE3));
        // INVISIBLE, rather than GONE, keeps the underline's 2dp height and its 18dp margin in the
        // layout, so the slogan below stays in the same place whether or not the underline shows.
        logoUnderline.setVisibility(context.getResources().getBoolean(R.bool.splash_show_logo_underline) ?
                VISIBLE : INVISIBLE);
        addView(logoUnderline, new LayoutParams(dp(61), dp(2)));

        tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tv_title);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(R.string.auth_splash_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTypeface(fontMontserratMedium(context));
        // The slogan is hidden the same way, with INVISIBLE, so it keeps its space.
        tvTitle.setVisibility(context.getResources().getBoolean(R.bool.splash_show_slogan) ?
                VISIBLE : INVISIBLE);
        addView(tvTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // This image is centred 24dp above the form title, and the card's top is tied to its
        // bottom.
        AppCompatImageView ivRegimg = new AppCompatImageView(context);
        ivRegimg.setId(R.id.iv1);
        ivRegimg.setImageResource(R.drawable.regimg);
        addView(ivRegimg, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View vShadow = new View(context);
        vShadow.setId(R.id.v_shadow);
        // The shadow gradient runs from translucent black at the bottom to transparent at the top.
        final GradientDrawable shadow = (GradientDrawable) gradientDrawable(
                Color.argb(33, 0, 0, 0),
                Color.TRANSPARENT,
                0,
                GradientDrawable.Orientation.BOTTOM_TOP);
        setBackgroundCompat(vShadow, shadow);
        // Width 0 stretches the shadow between the parent's start and end, at 12dp tall.
        addView(vShadow, new LayoutParams(0, dp(12)));

        View vCard = new View(context);
        vCard.setId(R.id.v1);
        applyCardStyle(vCard, RoundCornersMode.TOP, dp(7));
        // Height 0, together with the top and bottom constraints below, makes the card fill the
        // space from the image's bottom down to the parent's bottom.
        addView(vCard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        tvFormTitle = new TextView(context);
        tvFormTitle.setId(R.id.tv_footer);
        tvFormTitle.setTextColor(Color.BLACK);
        tvFormTitle.setText(R.string.splash_form_title);
        tvFormTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvFormTitle.setTypeface(fontMontserratBold(context));
        addView(tvFormTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        etCountryCode = new TextInputEditText(context);
        etCountryCode.setId(R.id.et_code);
        etCountryCode.setTextColor(Color.BLACK);
        etCountryCode.setHintTextColor(Color.BLACK);
        // Both phone fields refuse focus and hide their cursor, so text can't be typed into them
        // directly.
        etCountryCode.setFocusable(false);
        etCountryCode.setCursorVisible(false);
        etCountryCode.setMinimumWidth(dp(50));
        etCountryCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        etCountryCode.setTypeface(fontMontserratMedium(context));
        // The LTR text direction keeps the code's characters in left-to-right order even in RTL
        // locales.
        etCountryCode.setTextDirection(View.TEXT_DIRECTION_LTR);
        // A null background removes the field's default edit-text background.
        setBackgroundCompat(etCountryCode, null);
        addView(etCountryCode, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        etTelephone = new TextInputEditText(context);
        etTelephone.setId(R.id.et_number);
        etTelephone.setHint(R.string.hint_phone_number);
        etTelephone.setTextColor(Color.BLACK);
        etTelephone.setHintTextColor(Color.BLACK);
        etTelephone.setFocusable(false);
        etTelephone.setCursorVisible(false);
        etTelephone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        etTelephone.setTypeface(fontMontserratMedium(context));
        // Width 0 stretches the number field from 15dp past the country code's right edge to 40dp
        // from the parent's right.
        addView(etTelephone, new LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        //endregion

        final ConstraintSet set = new ConstraintSet();
        set.clone(SplashView.this);

        // The logo is fixed at 206.28 by 90 dp and sits 41dp from the start. Its top is at 35% of
        // the screen height, which is 700 px on a 2000 px tall screen.
        set.constrainWidth(ivLogo.getId(), dp(206.28f));
        set.constrainHeight(ivLogo.getId(), dp(90));
        set.connect(ivLogo.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(41));
        set.connect(ivLogo.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.35f));

        set.connect(logoUnderline.getId(), ConstraintSet.START, ivLogo.getId(), ConstraintSet.START);
        set.connect(logoUnderline.getId(), ConstraintSet.TOP, ivLogo.getId(), ConstraintSet.BOTTOM, dp(18));

        set.connect(tvTitle.getId(), ConstraintSet.START, ivLogo.getId(), ConstraintSet.START);
        set.connect(tvTitle.getId(), ConstraintSet.TOP, logoUnderline.getId(), ConstraintSet.BOTTOM, dp(12));

        // This link and the two form links below build the lower block from the bottom. The phone
        // field sits 42dp above the bottom, the form title 27dp above it, and the image 24dp above
        // the form title.
        set.connect(ivRegimg.getId(), ConstraintSet.BOTTOM, tvFormTitle.getId(), ConstraintSet.TOP, dp(24));
        set.connect(ivRegimg.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(ivRegimg.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        set.connect(vShadow.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // Tying both the shadow's top and its bottom to the card's top edge centres the 12dp
        // shadow on that edge, 6dp above it and 6dp below. The card is added later, so it draws
        // over the lower half.
        set.connect(vShadow.getId(), ConstraintSet.TOP, vCard.getId(), ConstraintSet.TOP);
        set.connect(vShadow.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(vShadow.getId(), ConstraintSet.BOTTOM, vCard.getId(), ConstraintSet.TOP);

        set.connect(vCard.getId(), ConstraintSet.TOP, ivRegimg.getId(), ConstraintSet.BOTTOM);
        set.connect(vCard.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        set.connect(tvFormTitle.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(40));
        set.connect(tvFormTitle.getId(), ConstraintSet.BOTTOM, etTelephone.getId(), ConstraintSet.TOP, dp(27));

        // The country code and phone fields use LEFT and RIGHT rather than START and END, so the
        // row keeps the code-then-number order in RTL layouts too.
        set.connect(etCountryCode.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dp(40));
        // The country code's top is aligned with the phone field's top, so the two sit on one row.
        set.connect(etCountryCode.getId(), ConstraintSet.TOP, etTelephone.getId(), ConstraintSet.TOP);

        set.connect(etTelephone.getId(), ConstraintSet.LEFT, etCountryCode.getId(), ConstraintSet.RIGHT, dp(15));
        set.connect(etTelephone.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dp(40));
        set.connect(etTelephone.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dp(42));

        set.applyTo(SplashView.this);
    }
}
