/*
 * Builds a welcome form entirely in code. A full-width decorative image sits behind a white card
 * centred in the frame, and the card holds a title, a name field, an email field, a grey hint
 * under each field and a save button. Every child is created and given a resource id first. Only
 * after that is a ConstraintSet cloned from the form, wired and applied, because the set finds
 * children by id. The two input fields and the save button are exposed as fields, while the hint
 * texts are package-private.
 */
package com.quasavio.ee.ui.welcome;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.quasavio.ee.R;
import com.quasavio.ee.presentation.ViewExtensionsKt;
import com.quasavio.ee.presentation.common.TGButton;
import com.quasavio.ee.util.Device;
import com.quasavio.ee.util.UIUtils;

public class UserInfoView extends FrameLayout {
    /**
     * Name input; its width is stretched between 56dp side margins by the constraint set below,
     * and the IME action is Done.
     */
    public final TextInputEditText etName;
    final AppCompatTextView tvNameDescription;
    public final TextInputEditText etEmail;
    final AppCompatTextView tvEmailDescription;
    public final AppCompatTextView btnSave;

    public UserInfoView(@NonNull Context context) {
        super(context);

        // Asks to fill the parent in both directions so the card can be centred against the whole
        // area.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AppCompatImageView decoration = new AppCompatImageView(context);
        // No drawable is set here. FIT_XY stretches any drawable the view receives to its full
        // box, without keeping the aspect ratio.
        decoration.setScaleType(ImageView.ScaleType.FIT_XY);
        decoration.setMinimumWidth(Device.INSTANCE.screenWidth());
        // The height is 1.1 times the screen width, with the float product truncated to an int.
        // For example, a 1080 px wide screen gives a 1188 px tall image.
        int height = (int) (Device.INSTANCE.screenWidth() * 1.1f);
        decoration.setMinimumHeight(height);
        // When the resource flag is false the image is hidden with INVISIBLE rather than GONE, so
        // it keeps its box but draws nothing.
        decoration.setVisibility(context.getResources().getBoolean(R.bool.welcome_show_background_image) ? View.VISIBLE : View.INVISIBLE);
        // No gravity is given, so the image is anchored at the frame's top-start corner with the
        // screen-based size.
        addView(decoration, new FrameLayout.LayoutParams(Device.INSTANCE.screenWidth(), height));

        CardView container = new CardView(context);
        container.setCardBackgroundColor(Color.WHITE);
        // The card spans the width minus 8dp on each side, wraps its content's height and is
        // centred. It is added after the image, so it draws on top of it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(UIUtils.dp(8f));
        params.setMarginEnd(UIUtils.dp(8f));
        params.gravity = Gravity.CENTER;
        addView(container, params);

        ConstraintLayout userForm = new ConstraintLayout(context);
        // The form wraps its content, so the card's height comes from the vertical constraint
        // chain set up below.
        container.addView(userForm, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AppCompatTextView titleView = new AppCompatTextView(context);
        // Ids must be in place before the ConstraintSet is cloned, since every connection below
        // refers to children by these ids.
        titleView.setId(R.id.tv_title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        titleView.setText(R.string.welcome_title);
        userForm.addView(titleView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        etName = new TextInputEditText(context);
        etName.setId(R.id.et_name);
        etName.setHint(R.string.name);
        etName.setTextColor(Color.BLACK);
        etName.setHintTextColor(Color.BLACK);
        etName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        etName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A width of 0 means match-constraint in ConstraintLayout: the field fills the space
        // between its start and end constraints.
        userForm.addView(etName, new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvNameDescription = new AppCompatTextView(context);
        tvNameDescription.setId(R.id.tv_info);
        tvNameDescription.setText(R.string.welcome_name_input_description);
        tvNameDescription.setTextColor(0xFF858585);
        tvNameDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // The hint wraps its text and later gets only top and end constraints, so it sits right
        // under the field, aligned to the field's trailing edge.
        userForm.addView(tvNameDescription, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        etEmail = new TextInputEditText(context);
        etEmail.setId(R.id.et_email);
        etEmail.setHint(R.string.email);
        etEmail.setTextColor(Color.BLACK);
        etEmail.setHintTextColor(Color.BLACK);
        etEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        // Email-address variation, so the keyboard offers email-friendly keys.
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        userForm.addView(etEmail, new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvEmailDescription = new AppCompatTextView(context);
        tvEmailDescription.setId(R.id.tv_info2);
        tvEmailDescription.setText(R.string.welcome_email_input_description);
        tvEmailDescription.setTextColor(0xFF858585);
        tvEmailDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        userForm.addView(tvEmailDescription, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The save control is a styled text view rather than a Button. Its font, background
        // drawable and fixed width and height are all taken from TGButton's companion.
        btnSave = new AppCompatTextView(context);
        btnSave.setId(R.id.btn_save);
        btnSave.setText(R.string.save);
        btnSave.setTextColor(Color.WHITE);
        btnSave.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        btnSave.setTypeface(TGButton.Companion.font(context));
        btnSave.setAllCaps(true);
        btnSave.setGravity(Gravity.CENTER);
        ViewExtensionsKt.setBackgroundCompat(btnSave, TGButton.Companion.bgDrawable());
        userForm.addView(btnSave, new ConstraintLayout.LayoutParams(TGButton.Companion.getWIDTH(), TGButton.Companion.getHEIGHT()));

        ConstraintSet set = new ConstraintSet();
        // clone copies the constraints of children already added, so it must come after every
        // addView call. applyTo at the end writes the edited set back to the form.
        set.clone(userForm);
        set.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // Vertical stack from the top: title 36dp below the top, name field 30dp below the title,
        // then its hint. Next comes the email field 20dp below that hint, then its hint, and the
        // button 36dp lower, ending 8dp above the bottom.
        set.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, UIUtils.dp(36f));
        set.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // Both fields get equal 56dp start and end margins, so with width 0 they come out the same
        // width and centred.
        set.connect(R.id.et_name, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(56f));
        set.connect(R.id.et_name, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, UIUtils.dp(30f));
        set.connect(R.id.et_name, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(56f));
        // The hints have no start constraint, leaving their start edge free.
        set.connect(R.id.tv_info, ConstraintSet.TOP, R.id.et_name, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_info, ConstraintSet.END, R.id.et_name, ConstraintSet.END);
        set.connect(R.id.et_email, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(56f));
        set.connect(R.id.et_email, ConstraintSet.TOP, R.id.tv_info, ConstraintSet.BOTTOM, UIUtils.dp(20f));
        set.connect(R.id.et_email, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(56f));
        set.connect(R.id.tv_info2, ConstraintSet.TOP, R.id.et_email, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_info2, ConstraintSet.END, R.id.et_email, ConstraintSet.END);
        // Opposing start and end constraints centre the button horizontally. Its bottom constraint
        // closes the vertical chain so the wrap-content form has a defined height.
        set.connect(R.id.btn_save, ConstraintSet.TOP, R.id.tv_info2, ConstraintSet.BOTTOM, UIUtils.dp(36f));
        set.connect(R.id.btn_save, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.btn_save, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.btn_save, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, UIUtils.dp(8f));
        set.applyTo(userForm);
    }
}
