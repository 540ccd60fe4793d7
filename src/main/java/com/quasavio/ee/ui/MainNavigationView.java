/*
 * Builds a navigation drawer's content in code. A vertical LinearLayout holds a profile header,
 * five menu rows and a legal/version footer, and it is added to this NavigationView at full width.
 * Each row is a public final field, so callers can set listeners, text and visibility on it. Every
 * row except the footer starts GONE, so the footer is the only thing shown until a caller makes
 * the others visible.
 */
package com.quasavio.ee.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;
import com.quasavio.ee.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.quasavio.ee.util.UIUtils.dp;

public class MainNavigationView extends NavigationView {

    public final ProfileNavigationViewCell profile;
    public final NavigationViewCell trips;
    public final NavigationViewCell payments;
    public final NavigationViewCell promotions;
    public final NavigationViewCell usToken;
    public final NavigationViewCell feedback;
    public final LegalNavigationViewCell version;

    public MainNavigationView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        LinearLayout llContent = new LinearLayout(context);
        llContent.setId(R.id.ll_content);
        llContent.setOrientation(LinearLayout.VERTICAL);

        profile = new ProfileNavigationViewCell(context);
        // While GONE the header takes up no space. Its height wraps its content, which works out
        // to 148dp once the header is shown.
        profile.setVisibility(View.GONE);
        llContent.addView(profile, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        trips = new NavigationViewCell(context);
        trips.title.setText(R.string.nav_drawer_item_trips);
        trips.setVisibility(View.GONE);
        // Each menu row has a fixed height of 56dp. NavigationViewCell ties its title to both top
        // and bottom, which centres the title within that height.
        llContent.addView(trips, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

        payments = new NavigationViewCell(context);
        payments.title.setText(R.string.nav_drawer_item_payments);
        payments.setVisibility(View.GONE);
        llContent.addView(payments, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

        promotions = new NavigationViewCell(context);
        promotions.title.setText(R.string.promo_title);
        promotions.setVisibility(View.GONE);
        llContent.addView(promotions, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

        usToken = new NavigationViewCell(context);
        usToken.title.setText(R.string.nav_menu_tokens_title);
        usToken.setVisibility(View.GONE);
        llContent.addView(usToken, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

        feedback = new NavigationViewCell(context);
        feedback.title.setText(R.string.nav_drawer_item_feedback);
        feedback.setVisibility(View.GONE);
        llContent.addView(feedback, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

        version = new LegalNavigationViewCell(context);
        // The footer gets 60dp and is the one row that is not hidden, so with every other row GONE
        // it sits at the top of the list.
        llContent.addView(version, new LinearLayout.LayoutParams(MATCH_PARENT, dp(60)));

        // NavigationView is a FrameLayout, so the child needs FrameLayout params. A height that
        // wraps content stops the list from stretching to the drawer's full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        addView(llContent, params);
    }
}
