package com.quasavio.ee.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;

import com.quasavio.ee.util.log.L;

/**
 * Static helpers for drawables and intents: a ripple, the theme's selectable-item backgrounds,
 * rounded shape backgrounds with an optional border, a pressed-state list built from them, and
 * opening the dialer with a number. The private defButtonBackground overloads all lead to the
 * six-argument form, which gets from generateRadii the corner array that RoundRectShape needs.
 */
public class Util {

    public static Drawable getAdaptiveCircleRippleDrawable(int pressedColor) {
        ColorStateList rippleColor = ColorStateList.valueOf(pressedColor);

        // With no content and no mask layer, the ripple is drawn unbounded around the touch.
        return new RippleDrawable(rippleColor, null, null);
    }

    public static int getSelectableItemBackgroundId(Context context) {
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray a = context.obtainStyledAttributes(attrs);
        // 0 when the theme does not define the attribute.
        int backgroundResId = a.getResourceId(0, 0);
        // The id is read before recycling, since a TypedArray must not be used after recycle.
        a.recycle();

        return  backgroundResId;
    }

    public static int getSelectableItemBackgroundBorderlessId(Context context) {
        int[] attrs = new int[]{android.R.attr.selectableItemBackgroundBorderless};
        TypedArray a = context.obtainStyledAttributes(attrs);
        int backgroundResId = a.getResourceId(0, 0);
        a.recycle();

        return  backgroundResId;
    }

    private static Drawable defButtonBackground(int color, float radius) {
        return defButtonBackground(color, radius, 0);
    }

    private static Drawable defButtonBackground(int color, float radius, int borderWidth) {
        return defButtonBackground(color, radius, radius, radius, radius, borderWidth);
    }

    private static Drawable defButtonBackground(int color, float tlRadius, float trRadius, float brRadius, float blRadius, int stroke_width) {
        // With a border width, insets and inner radii cut an inner rounded rect inset by that
        // width on every side, so only a ring of that width is filled.
        RectF insets =  (stroke_width > 0) ? new RectF(stroke_width, stroke_width, stroke_width, stroke_width) : null;
        float[] inner_radii = (stroke_width > 0) ? generateRadii(tlRadius, trRadius, brRadius, blRadius) : null;
        RoundRectShape rr = new RoundRectShape(generateRadii(tlRadius, trRadius, brRadius, blRadius), insets, inner_radii);
        ShapeDrawable bg = new ShapeDrawable(rr);
        bg.getPaint().setColor(color);

        return bg;
    }

    private static float[] generateRadii(float tlRadius, float trRadius, float brRadius, float blRadius) {
        // RoundRectShape takes eight values, an x and a y radius per corner, clockwise from
        // top-left: indices 0-1 top-left, 2-3 top-right, 4-5 bottom-right, 6-7 bottom-left.
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            if (i < 2)
                radii[i] = tlRadius;
            else if (i < 4)
                radii[i] = trRadius;
            else if (i < 6)
                radii[i] = brRadius;
            else
                radii[i] = blRadius;
        }

        return radii;
    }

    public static Drawable defStrokedButtonStateListBackground(int color, int pressedColor, float radius, int strokeWidth) {
        StateListDrawable states = new StateListDrawable();
        Drawable colorPart = defButtonBackground(color, radius, strokeWidth);
        Drawable pressedColorPart = defButtonBackground(pressedColor, radius);
        // When pressed, the filled shape is drawn under the bordered one, so the press shows as a
        // fill inside the outline; this state must be added before the empty set, which matches
        // any state, because the first match wins.
        states.addState(new int[]{android.R.attr.state_pressed}, new LayerDrawable(new Drawable[]{pressedColorPart, colorPart}));
        states.addState(new int[]{}, colorPart);

        return states;
    }

    public static void initiateCall(Context context, String phoneNumber) {
        L.d("Util", "initiateCall");
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        try {
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        } catch (Exception e) {
            L.printStackTrace("Util", e);
        }
    }
}
