/*
 * Builds a full-screen white feedback screen in code: an app bar with a send action, a multi-line
 * message field and a hidden indeterminate progress bar, placed with a ConstraintSet. The children
 * are public final fields, so an owner can read the message, react to the app bar action and
 * switch the progress bar's visibility. createCompositions and disposeCompositions only forward to
 * the app bar.
 */
package com.quasavio.ee.ui.support;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quasavio.ee.R;
import com.quasavio.ee.ui.common.AppBarView;
import com.quasavio.ee.ui.common.Colors;
import com.quasavio.ee.util.UIUtils;

public class LeaveFeedbackView extends ConstraintLayout {

    public final AppBarView appBar;
    public final TextInputLayout tilMessage;
    public final TextInputEditText etMessage;
    public final ProgressBar pbSending;

    public LeaveFeedbackView(Context context) {
        super(context);
        // -1 is MATCH_PARENT for both sides, so the screen fills its parent.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setBackgroundColor(0xffffffff);

        appBar = new AppBarView(context);
        // Every child gets an id because ConstraintSet addresses children only by id, and a child
        // without one cannot be connected.
        appBar.setId(R.id.app_bar);
        appBar.setTitle(getContext().getString(com.quasavio.ee.core_ui.R.string.nav_drawer_item_feedback));
        appBar.setActionIcon(R.drawable.ic_send_black_24dp);
        appBar.setActionIconContentDescription(getContext().getString(com.quasavio.ee.core_ui.R.string.trip_details_send_feedback));
        // Full width and a fixed 56dp height.
        addView(appBar, new ConstraintLayout.LayoutParams(-1, UIUtils.dp(56)));

        tilMessage = new TextInputLayout(context);
        tilMessage.setId(R.id.til_message);

        etMessage = new TextInputEditText(context);
        etMessage.setHint(com.quasavio.ee.core_ui.R.string.type_your_message);
        etMessage.setTextColor(Colors.INSTANCE.getBRAND_PURPLE());
        etMessage.setHintTextColor(Colors.INSTANCE.getBRAND_PURPLE());
        // The multi-line flag lets the message contain line breaks.
        etMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etMessage.setFocusable(true);
        etMessage.setFocusableInTouchMode(true);
        // TextInputLayout is a LinearLayout, so the field needs LinearLayout params; -2 is
        // WRAP_CONTENT.
        tilMessage.addView(etMessage, new LinearLayout.LayoutParams(-1, -2));
        // Width 0 means match constraints, so the field stretches between the start and end
        // connections below, inset 56dp on each side.
        addView(tilMessage, new ConstraintLayout.LayoutParams(0, -2));

        pbSending = new ProgressBar(context);
        pbSending.setId(R.id.pb_loading);
        pbSending.setIndeterminate(true);
        // Starts hidden, and nothing in this class shows it, so its visibility is left to whoever
        // holds the public field.
        pbSending.setVisibility(View.GONE);
        addView(pbSending, new ConstraintLayout.LayoutParams(-2, -2));

        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the layout params of the children already added, so it must run after every
        // addView, and the sizes given there are kept.
        constraintSet.clone(this);

        constraintSet.connect(R.id.app_bar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        constraintSet.connect(R.id.til_message, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(56));
        constraintSet.connect(R.id.til_message, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM, UIUtils.dp(16));
        constraintSet.connect(R.id.til_message, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(56));

        // Start and end both pinned to the parent centre the bar horizontally, 16dp below the
        // message field.
        constraintSet.connect(R.id.pb_loading, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.pb_loading, ConstraintSet.TOP, R.id.til_message, ConstraintSet.BOTTOM, UIUtils.dp(16));
        constraintSet.connect(R.id.pb_loading, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        constraintSet.applyTo(this);
    }

    /**
     * Forwards to the app bar; call it before disposeCompositions, which forwards the same way.
     */
    public void createCompositions() {
        appBar.createCompositions();
    }

    public void disposeCompositions() {
        appBar.disposeCompositions();
    }

}
