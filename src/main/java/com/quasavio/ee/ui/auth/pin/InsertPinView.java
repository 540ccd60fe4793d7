/*
 * Builds the PIN entry screen in code: an app bar with a logo centred over it, a title, a PIN
 * field, a resend cell near the bottom and a progress overlay. Each child gets an id first, and
 * one ConstraintSet cloned from the view then places the children, so the ids must be set before
 * the clone. Later, onShowKeyboard and onHideKeyboard clone the live layout again and change only
 * the title's top margin. The PIN field hangs off the title, so it moves with it.
 */
package com.quasavio.ee.ui.auth.pin;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.quasavio.ee.R;
import com.quasavio.ee.ui.common.AppBar;
import com.quasavio.ee.ui.common.ProgressView;
import com.quasavio.ee.util.Device;

import static com.quasavio.ee.presentation.ViewExtensionsKt.fontMontserratMedium;
import static com.quasavio.ee.util.UIUtils.dp;

public class InsertPinView extends ConstraintLayout {

    public final AppBar appBar;
    final AppCompatImageView ivLogo;
    final AppCompatTextView tvTitle;
    public final TextInputEditText etPin;
    public final ResendPinCell resendPinCell;
    public final ProgressView progressView;

    public InsertPinView(Context context) {
        super(context);

        //region Views
        appBar = new AppBar(context);
        // The app bar has a fixed height of 56dp, and the logo below is centred against the
        // app_bar id.
        addView(appBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

        ivLogo = new AppCompatImageView(context);
        ivLogo.setId(R.id.iv_logo);
        ivLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivLogo.setImageResource(R.drawable.ic_logo_text);
        addView(ivLogo, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tv_title);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(R.string.auth_pin_title);
        tvTitle.setMinLines(2);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvTitle.setTypeface(fontMontserratMedium(context));
        // Width 0 means match constraints, so the title spans between the 56dp start and end
        // margins set below. Two minimum lines keep its height steady when the text is short.
        addView(tvTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        etPin = new TextInputEditText(context);
        etPin.setId(R.id.et_code);
        etPin.setHint(R.string.sms_pin);
        etPin.setAllCaps(true);
        etPin.setTextColor(Color.BLACK);
        etPin.setHintTextColor(Color.BLACK);
        etPin.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The phone input class brings up a phone keypad, and Done is the keyboard's action key.
        etPin.setInputType(InputType.TYPE_CLASS_PHONE);
        etPin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        etPin.setTypeface(fontMontserratMedium(context));
        // The width is half the screen width in pixels, computed once here. For example, a 1080 px
        // wide screen gives a 540 px field, which the start and end constraints below then centre.
        addView(etPin, new LayoutParams((int) (Device.INSTANCE.screenWidth() * .5f), ViewGroup.LayoutParams.WRAP_CONTENT));

        resendPinCell = new ResendPinCell(context);
        // The resend cell takes the btn_ok id, and the constraint set below refers to it by that
        // id.
        resendPinCell.setId(R.id.btn_ok);
        addView(resendPinCell, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        progressView = new ProgressView(context);
        // Added last, so it draws above every other child and covers the whole view.
        addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //endregion

        final ConstraintSet set = new ConstraintSet();
        // Cloning copies the constraints of the current children by id. The connections added
        // after this override only the anchors they name.
        set.clone(InsertPinView.this);
        set.connect(R.id.app_bar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        // The logo is fixed at 52.8 by 12 dp. Its four sides are tied to the parent's start and
        // end and the app bar's top and bottom, which centres it both ways within the app bar.
        set.constrainWidth(R.id.iv_logo, dp(52.800003f));
        set.constrainHeight(R.id.iv_logo, dp(12));
        set.connect(R.id.iv_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.iv_logo, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.TOP);
        set.connect(R.id.iv_logo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.iv_logo, ConstraintSet.BOTTOM, R.id.app_bar, ConstraintSet.BOTTOM);

        set.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dp(56));
        // The title's top margin is 20% of the screen height, the same value onShowKeyboard uses.
        // On a 2000 px tall screen that is 400 px.
        set.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.2f));
        set.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dp(56));

        set.connect(R.id.et_code, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // The PIN field sits 20dp below the title, so any change to the title's margin moves it
        // too.
        set.connect(R.id.et_code, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, dp(20));
        set.connect(R.id.et_code, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        set.connect(R.id.btn_ok, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.btn_ok, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // The resend cell is centred horizontally and held 24dp above the bottom, independent of
        // the title.
        set.connect(R.id.btn_ok, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dp(24));

        set.applyTo(InsertPinView.this);
    }

    /**
     * Clones the live layout and sets the title's top margin back to 20% of the screen height,
     * which is 400 px on a 2000 px screen. All other constraints stay as they are.
     */
    public void onShowKeyboard() {
        final ConstraintSet set = new ConstraintSet();
        set.clone(InsertPinView.this);
        set.setMargin(R.id.tv_title, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.2f));
        set.applyTo(InsertPinView.this);
    }

    /**
     * Works like onShowKeyboard but uses 30%, which lowers the title and the field with it. On a
     * 2000 px tall screen the margin goes from 400 to 600 px.
     */
    public void onHideKeyboard() {
        final ConstraintSet set = new ConstraintSet();
        set.clone(InsertPinView.this);
        set.setMargin(R.id.tv_title, ConstraintSet.TOP, (int) (Device.INSTANCE.screenHeight() * 0.3f));
        set.applyTo(InsertPinView.this);
    }
}
