/*
 * Converts dp to whole pixels, rounding up, with the display density read once at class load. For
 * example, density 2.625 and 10dp give ceil(26.25) = 27.
 */
package com.quasavio.ee.util;

import com.quasavio.ee.App;

public class UIUtils {
    private static float density = App.Companion.getInstance().getResources().getDisplayMetrics().density;

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }
}
