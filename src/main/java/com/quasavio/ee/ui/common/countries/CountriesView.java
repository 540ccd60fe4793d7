/*
 * Full-screen country picker: a scrolling list of CountryCell rows under an app bar that holds a
 * back icon, a search field and a clear icon. Each time it is attached to a window, it empties the
 * search field and asks Countries for the full list. Typing then swaps in a filtered list through
 * QueryChangedListener, and an empty or blank query brings back the full list. The clear icon and
 * every row send their clicks to this view's onClick, which passes the tapped Country to the
 * OnCountrySelected callback.
 */
package com.quasavio.ee.ui.common.countries;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.quasavio.ee.GlobalExtensionsAndFunctionsKt;
import com.quasavio.ee.R;
import com.quasavio.ee.ui.common.ShadowView;
import com.quasavio.ee.ui.common.TextWatcherAdapter;
import com.quasavio.ee.ui.common.ToggleViewVisibilityTextWatcher;
import com.quasavio.ee.ui.util.Util;
import com.quasavio.ee.util.Countries;
import com.quasavio.ee.util.UIUtils;

import java.util.List;

public class CountriesView extends ConstraintLayout implements View.OnClickListener {

    /**
     * May be null; onClick then ignores row taps.
     */
    private final OnCountrySelected onCountrySelected;
    /**
     * Passed on to every CountryCell, where it decides whether the phone code is shown.
     */
    private final boolean showPhoneCodes;
    /**
     * Kept as one instance so onAttachedToWindow can remove and re-add the very same watcher.
     */
    private final QueryChangedListener queryChangedListener = new QueryChangedListener();

    public final ConstraintLayout clAppBar;
    public final AppCompatImageView ivBack;
    public final AppCompatEditText etQuery;
    public final AppCompatImageView ivClear;
    public final LinearLayout llItems;
    public final ShadowView shadow;

    public CountriesView(Context context, boolean showPhoneCodes, OnCountrySelected onCountrySelected) {
        super(context);
        this.onCountrySelected = onCountrySelected;
        this.showPhoneCodes = showPhoneCodes;

        setId(R.id.countries_view);
        setBackgroundColor(0xffffffff);

        clAppBar = new ConstraintLayout(context);
        clAppBar.setId(R.id.app_bar);
        clAppBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        ivBack = new AppCompatImageView(context);
        ivBack.setId(R.id.iv_back);
        ivBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivBack.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        ivBack.setBackgroundResource(Util.getSelectableItemBackgroundBorderlessId(context));
        GlobalExtensionsAndFunctionsKt.mirror(ivBack);
        clAppBar.addView(ivBack, new ConstraintLayout.LayoutParams(UIUtils.dp(40), UIUtils.dp(40)));

        etQuery = new AppCompatEditText(context);
        // Reuses the tv_title id, so the app-bar constraints below position the search field
        // through that id.
        etQuery.setId(R.id.tv_title);
        etQuery.setMaxLines(1);
        etQuery.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        etQuery.setGravity(Gravity.START);
        etQuery.setTextColor(0xff000000);
        etQuery.setHintTextColor(0xff888888);
        etQuery.setBackgroundColor(0x00000000);
        etQuery.setHint(R.string.choose_country);
        // Width 0 lets the constraints stretch the field from its 72dp inset up to 10dp before the
        // clear icon.
        clAppBar.addView(etQuery, new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        ivClear = new AppCompatImageView(context);
        ivClear.setId(R.id.iv_menu);
        ivClear.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivClear.setBackgroundResource(Util.getSelectableItemBackgroundBorderlessId(context));
        ivClear.setImageResource(R.drawable.ic_clear_black_24dp);
        // Starts INVISIBLE rather than GONE, so it still fills its 40dp slot and the search
        // field's end anchor stays in place.
        ivClear.setVisibility(View.INVISIBLE);
        // Clicks arrive in onClick, which recognises this icon by its iv_menu id.
        ivClear.setOnClickListener(this);
        clAppBar.addView(ivClear, new ConstraintLayout.LayoutParams(UIUtils.dp(40), UIUtils.dp(40)));

        NestedScrollView nsv = new NestedScrollView(context);
        nsv.setId(R.id.nsv_content);

        llItems = new LinearLayout(context);
        llItems.setOrientation(LinearLayout.VERTICAL);
        // The scroll view covers the whole view, including the 56dp app-bar area, so a 72dp top
        // padding puts the first row 16dp below the bar.
        llItems.setPadding(0, UIUtils.dp(72), 0, 0);

        nsv.addView(llItems, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added before the app bar and shadow, so those later children draw over the list as it
        // scrolls beneath them.
        addView(nsv, new ConstraintLayout.LayoutParams(0, 0));
        addView(clAppBar, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp(56)));

        shadow = new ShadowView(context, GradientDrawable.Orientation.TOP_BOTTOM);
        addView(shadow, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp(3)));

        etQuery.addTextChangedListener(new ToggleViewVisibilityTextWatcher(ivClear));

        ConstraintSet cs = new ConstraintSet();
        cs.clone(clAppBar);
        cs.connect(R.id.iv_back, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(8));
        cs.connect(R.id.iv_back, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.iv_back, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.tv_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // The 72dp start inset matches the name column in CountryCell, so the typed query lines up
        // with the country names.
        cs.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, UIUtils.dp(72));
        cs.connect(R.id.tv_title, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.tv_title, ConstraintSet.END, R.id.iv_menu, ConstraintSet.START, UIUtils.dp(10));
        cs.connect(R.id.iv_menu, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.iv_menu, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, UIUtils.dp(8));
        cs.connect(R.id.iv_menu, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.applyTo(clAppBar);

        cs = new ConstraintSet();
        // This second pass constrains the direct children: the scroll view is pinned to all four
        // edges, while the bar and shadow get only top anchors and take their width from
        // MATCH_PARENT.
        cs.clone(this);
        cs.connect(R.id.nsv_content, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        cs.connect(R.id.nsv_content, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.nsv_content, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        cs.connect(R.id.nsv_content, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        cs.connect(R.id.app_bar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        cs.connect(R.id.v_shadow, ConstraintSet.TOP, R.id.app_bar, ConstraintSet.BOTTOM);
        cs.applyTo(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared while QueryChangedListener is off, so this reset is not handled by the listener
        // added just below.
        etQuery.removeTextChangedListener(queryChangedListener);
        etQuery.setText("");
        Countries.loadAll(this::renderCountries);
        // Removing the watcher first also means repeated attach cycles never register it twice.
        etQuery.addTextChangedListener(queryChangedListener);
        etQuery.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // One handler serves the clear icon and every row; they are told apart by id.
        if (view.getId() == R.id.iv_menu) {
            // Clearing the text fires QueryChangedListener, which reloads the full list.
            etQuery.setText("");
        } else if (view.getId() == R.id.country_cell) {
            // The instanceof check guards the cast, since another view could carry the
            // country_cell id.
            if (view instanceof CountryCell) {
                if (onCountrySelected != null) {
                    onCountrySelected.onCountrySelected(((CountryCell) view).country);
                }
            }
        }
    }

    private void renderCountries(List<Country> countries) {
        // Rebuilds the list from scratch, dropping the old rows; an empty list leaves the area
        // blank.
        llItems.removeAllViews();
        LinearLayout.LayoutParams lpFullWidth = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.dp(48));

        for (Country c : countries) {
            CountryCell cell = new CountryCell(getContext(), c, showPhoneCodes);
            // Each row uses this view as its click listener, so a tap reaches onClick with the
            // cell as argument.
            cell.setOnClickListener(this);
            llItems.addView(cell, lpFullWidth);
        }
    }

    private class QueryChangedListener extends TextWatcherAdapter {
        @Override
        public void afterTextChanged(Editable editable) {
            // The branch depends on the trimmed text: null, empty or spaces only reloads
            // everything; otherwise a query such as "  fr " is filtered as "fr".
            if (editable == null || editable.toString().trim().length() == 0) {
                Countries.loadAll(CountriesView.this::renderCountries);
            } else {
                renderCountries(Countries.getFiltered(editable.toString().trim()));
            }
        }
    }

    public interface OnCountrySelected {
        void onCountrySelected(Country country);
    }

}
