/*
 * Builds the phone-number sign-in screen in code: a logo, a title, a country-code field, a number
 * field, a proceed button and a full-screen progress overlay, all placed by a ConstraintSet.
 * onShowKeyboard and onHideKeyboard move the title by setting its top margin to 20% or 30% of the
 * screen height. showCountriesView lays a CountriesView over the whole layout, and
 * closeCountriesView takes it off again and gives focus back to the number field. The
 * countriesView field holds the overlay between those two calls, and isCountriesViewShown reports
 * whether it is attached.
 */
package com.quasavio.ee.ui.auth.number;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.quasavio.ee.R;
import com.quasavio.ee.presentation.common.TGButton;
import com.quasavio.ee.ui.common.ProgressView;
import com.quasavio.ee.ui.common.countries.CountriesView;
import com.quasavio.ee.util.Device;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratMedium;
import static com.quasavio.ee.presentation.ViewExtensionsKt.setBackgroundCompat;
import static com.quasavio.ee.util.UIUtils.dp;

public class InsertNumberView extends ConstraintLayout {

    final AppCompatImageView ivLogo;
    final AppCompatTextView tvTitle;
    public final TextInputEditText etCountryCode;
    public final TextInputEditText etTelephone;
    public final AppCompatButton btnLogin;

    public final ProgressView progressView;

    public InsertNumberView(Context context) {
        super(context);

        ivLogo = new AppCompatImageView(context);
        ivLogo.setId(R.id.iv_logo);
        ivLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivLogo.setImageResource(R.drawable.ic_logo_text);
        addView(ivLogo, new ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tv_title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setMinLines(2);
        tvTitle.setText(R.string.auth_number_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        tvTitle.setTypeface(fontMontserratMedium(context));
        addView(tvTitle, new LayoutParams(0, WRAP_CONTENT));

        etCountryCode = new TextInputEditText(context);
        etCountryCode.setId(R.id.et_code);
        etCountryCode.setTextColor(Color.BLACK);
        etCountryCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etCountryCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The code field can't take focus and shows no cursor, so typing can't change it and its
        // value has to be set from code.
        etCountryCode.setFocusable(false);
        etCountryCode.setCursorVisible(false);
        etCountryCode.setMinimumWidth(dp(50f));
        etCountryCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        etCountryCode.setTypeface(fontMontserratMedium(context));
        // Left-to-right text direction keeps the code's characters in order in right-to-left
        // locales.
        etCountryCode.setTextDirection(TEXT_DIRECTION_LTR);
        addView(etCountryCode, new ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        etTelephone = new TextInputEditText(context);
        etTelephone.setId(R.id.et_number);
        etTelephone.setHint(R.string.hint_phone_number);
        etTelephone.setHintTextColor(Color.BLACK);
        etTelephone.setTextColor(Color.BLACK);
        etTelephone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etTelephone.setInputType(InputType.TYPE_CLASS_NUMBER);
        etTelephone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        etTelephone.setTypeface(fontMontserratMedium(context));
        addView(etTelephone, new ConstraintLayout.LayoutParams(0, WRAP_CONTENT));

        btnLogin = new AppCompatButton(context);
        btnLogin.setId(R.id.btn_ok);
        btnLogin.setText(R.string.proceed);
        btnLogin.setAllCaps(true);
        btnLogin.setGravity(Gravity.CENTER);
        btnLogin.setTextColor(Color.WHITE);
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        btnLogin.setTypeface(TGButton.Companion.font(context));
        setBackgroundCompat(btnLogin, TGButton.Companion.bgDrawable());
        // The button's width and height come from TGButton's WIDTH and HEIGHT rather than being
        // set here.
        addView(btnLogin, new LayoutParams(TGButton.Companion.getWIDTH(), TGButton.Companion.getHEIGHT()));

        progressView = new ProgressView(context);
        // progressView is added after the other views, so it draws on top of them, and its
        // match-parent size covers the whole screen.
        addView(progressView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // These sizes replace the logo's wrap-content size: 52.8dp wide and 12dp high. Tying its
        // start and end to the parent centres it horizontally.
        constraintSet.constrainWidth(R.id.iv_logo, dp(52.800003f));
        constraintSet.constrainHeight(R.id.iv_logo, dp(12f));
        constraintSet.connect(R.id.iv_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.iv_logo, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dp(16));
        constraintSet.connect(R.id.iv_logo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The title's width of 0 fills the space between the 56dp start and end margins. Its
        // minimum of two lines keeps its height steady for short text.
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(56));
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(56));
        // The starting top margin equals the value onShowKeyboard sets: a screen height of 2000
        // gives (int)(2000 × 0.2) = 400, and the cast drops any fraction.
        constraintSet.setMargin(R.id.tv_title, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.2f));
        // LEFT and RIGHT are used here instead of START and END, so the code field stays on the
        // left of the number field in right-to-left layouts too, matching its fixed text
        // direction.
        constraintSet.connect(R.id.et_code, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dp(56));
        constraintSet.connect(R.id.et_code, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, dp(20));
        // The number field has width 0, so it spans from 16dp after the code field to 56dp before
        // the parent's right edge. Both fields sit 20dp below the title.
        constraintSet.connect(R.id.et_number, ConstraintSet.LEFT, R.id.et_code, ConstraintSet.RIGHT, dp(16));
        constraintSet.connect(R.id.et_number, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, dp(20));
        constraintSet.connect(R.id.et_number, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dp(56));
        constraintSet.connect(R.id.btn_ok, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.btn_ok, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The button is centred horizontally and sits 15dp above the bottom edge.
        constraintSet.connect(R.id.btn_ok, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dp(15));
        constraintSet.applyTo(this);
    }

    /**
     * Cloning the current layout and changing one margin keeps every other constraint as it is.
     * The margin here is 20% of the screen height, so a screen height of 2000 gives 400.
     */
    public void onShowKeyboard() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.tv_title, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.2f));
        set.applyTo(this);
    }

    /**
     * This sets a 30% margin, which puts the title lower while the keyboard is hidden: a screen
     * height of 2000 gives 600.
     */
    public void onHideKeyboard() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.tv_title, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.3f));
        set.applyTo(this);
    }

    /**
     * The field is null when no overlay exists. showCountriesView sets it and closeCountriesView
     * sets it back to null.
     */
    public CountriesView countriesView;

    public boolean isCountriesViewShown() {
        // Both checks are needed. The field can still point to a view that has been detached, and
        // that case counts as not shown.
        return countriesView != null && countriesView.getParent() != null;
    }

    public void showCountriesView(final CountriesView.OnCountrySelected onCountrySelected) {
        // Each call builds a new CountriesView and overwrites the field. The back arrow inside it
        // is wired to closeCountriesView.
        countriesView = new CountriesView(getContext(), true, onCountrySelected);
        // The 2dp elevation draws the overlay above siblings that have no elevation, including the
        // progress overlay.
        countriesView.setElevation(dp(2f));
        countriesView.ivBack.setOnClickListener(v -> closeCountriesView());
        // With 0×0 params and all four sides tied to the parent below, the overlay fills the
        // layout. Those constraints refer to R.id.countries_view, so they only take effect if the
        // CountriesView carries that id.
        addView(countriesView, new LayoutParams(0, 0));
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.connect(R.id.countries_view, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.countries_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(R.id.countries_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.countries_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.applyTo(this);
        // Focus moves to the overlay's query field as soon as the overlay is shown.
        countriesView.etQuery.requestFocus();
    }

    /**
     * It does nothing harmful when no overlay exists. The view is removed only if it is still
     * attached, but the field is set to null and the number field gets focus in every case.
     */
    public void closeCountriesView() {
        if (countriesView != null) {
            if (countriesView.getParent() != null) {
                removeView(countriesView);
                ConstraintSet set = new ConstraintSet();
                set.clone(this);
                // clear drops the constraints stored for the removed id, so the layout keeps none
                // for a view that is gone.
                set.clear(R.id.countries_view);
                set.applyTo(this);
            }
            countriesView = null;
        }
        // This runs even when no overlay was shown, so closing always leaves focus on the number
        // field.
        etTelephone.requestFocus();
    }
}
