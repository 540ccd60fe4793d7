/*
 * Builds a message-entry form in code: a bold title, a multi-line text field and a cancel/ok
 * button pair, all laid out with one ConstraintSet. The four children are public, so the caller
 * sets the title text, reads the message and attaches button listeners. Every child must get its
 * id before the set is cloned, because the connections refer to children by those ids.
 */
package com.quasavio.ee.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.quasavio.ee.R;
import com.quasavio.ee.util.UIUtils;

public class MessageComposerView extends ConstraintLayout {

    public final AppCompatTextView tvTitle;

    public final TextInputEditText etMessage;

    public final AppCompatButton btnCancel;

    public final AppCompatButton btnOk;

    public MessageComposerView(Context context) {
        super(context);
        // Right padding is 0 so the buttons can reach the edge; the text field gets its own 20dp
        // end margin below to mirror the left padding.
        setPadding(UIUtils.dp(20), UIUtils.dp(20), 0, UIUtils.dp(8));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // title
        tvTitle = new AppCompatTextView(context);
        tvTitle.setId(R.id.tv_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.brand_purple));
        tvTitle.setTypeface(null, Typeface.BOLD);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // text input edit text
        etMessage = new TextInputEditText(context);
        etMessage.setId(R.id.et_message);
        etMessage.setHint(context.getString(com.quasavio.ee.core_ui.R.string.message));
        etMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // With the multi-line flag the text can wrap over several lines, while the keyboard is
        // asked to show a Done action.
        etMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etMessage.setTextColor(ContextCompat.getColor(context, R.color.brand_purple));
        // Zero width under MATCH_CONSTRAINT: the width comes from the start and end connections,
        // spanning the parent minus the 20dp end margin.
        addView(etMessage, new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT));

        // cancel button
        btnCancel = new AppCompatButton(context, null, android.R.attr.buttonBarButtonStyle);
        btnCancel.setId(R.id.btn_cancel);
        btnCancel.setText(2131886170);
        btnCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_purple));
        btnCancel.setAllCaps(true);
        addView(btnCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // ok button
        btnOk = new AppCompatButton(context, null, android.R.attr.buttonBarButtonStyle);
        btnOk.setId(R.id.btn_ok);
        btnOk.setText(2131887243);
        btnOk.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_purple));
        btnOk.setAllCaps(true);
        addView(btnOk, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // constraints
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // tv_title
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(3));
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        // et_message
        constraintSet.connect(R.id.et_message, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.et_message, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, UIUtils.dp(10));
        constraintSet.connect(R.id.et_message, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(20));

        // btn_cancel
        constraintSet.connect(R.id.btn_cancel, ConstraintSet.BOTTOM, R.id.btn_ok, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.btn_cancel, ConstraintSet.END, R.id.btn_ok, ConstraintSet.START);

        // btn_ok
        constraintSet.connect(R.id.btn_ok, ConstraintSet.TOP, R.id.et_message, ConstraintSet.BOTTOM, UIUtils.dp(10));
        constraintSet.connect(R.id.btn_ok, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        constraintSet.applyTo(this);
    }
}
