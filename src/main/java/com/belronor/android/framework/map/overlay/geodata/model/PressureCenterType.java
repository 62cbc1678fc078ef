/*
 * Classifies pressure centers as low, high or none from a string, and sets up a Paint for their
 * label text. getPressureCenterTypeForStr tests the input against each type's case-insensitive
 * pattern. initPaint scales text size and shadow by a bitmap-to-screen factor, and LOW and HIGH
 * also apply their own color.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belronor.android.framework.R;

public enum PressureCenterType {

    /**
     * String.matches needs the whole string to match: "low" or "LOW" selects LOW, while "lowest"
     * does not.
     */
    LOW("(?i)(low)", "L", R.color.pressure_center_low_type_color) {
        @Override
        public void initPaint(Paint paint, double bitmapToScreenPixelsScaleFactor, Context context) {
            super.initPaint(paint, bitmapToScreenPixelsScaleFactor, context);

            paint.setColor(ContextCompat.getColor(context, getColorResId()));
        }
    },

    HIGH("(?i)(high)", "H", R.color.pressure_center_high_type_color) {
        @Override
        public void initPaint(Paint paint, double bitmapToScreenPixelsScaleFactor, Context context) {
            super.initPaint(paint, bitmapToScreenPixelsScaleFactor, context);

            paint.setColor(ContextCompat.getColor(context, getColorResId()));
        }
    },

    /**
     * Fallback with no pattern, label or color; it keeps the base initPaint, which sets no color.
     */
    NONE(null, null, -1);

    private final String mStrPtrn;

    private final int mColorResId;

    private final String mText;

    PressureCenterType(String strPtrn, String text, int colorResId) {

        mStrPtrn = strPtrn;

        mColorResId = colorResId;

        mText = text;

    }

    /**
     * Scales a pixel size, e.g. 20 px at factor 1.5 gives 30f.
     */
    private static float applyScaleFactor(double scaleFactor, float value ) {

        return (float) (value * scaleFactor);

    }

    /**
     * Null or empty input gives NONE; otherwise types are tried in declaration order, the first
     * match wins, and NONE is returned when nothing matches.
     */
    public static PressureCenterType getPressureCenterTypeForStr(String str) {

        PressureCenterType pressureCenterType = PressureCenterType.NONE;

        if (!TextUtils.isEmpty(str)) {

            for (PressureCenterType next : PressureCenterType.values()) {

                // NONE is skipped first because its null pattern cannot be passed to matches.
                if ((PressureCenterType.NONE != next) && str.matches(next.mStrPtrn)) {

                    pressureCenterType = next;

                    break;

                }

            }

        }

        return pressureCenterType;

    }

    public int getColorResId() {

        return mColorResId;

    }

    public String getText() {

        return mText;

    }

    /**
     * Base label setup shared by all types: text size and shadow radius are scaled, and the shadow
     * is offset by the same scaled delta in x and y.
     */
    void initPaint(Paint paint, double bitmapToScreenPixelsScaleFactor, Context context) {

        paint.setAntiAlias(true);

        paint.setDither(true);

        final Resources res = context.getResources();

        final int shadowDelta = res.getDimensionPixelSize(R.dimen.pressure_center_overlay_text_shadow_delta);

        final int shadowRadius = res.getDimensionPixelSize(R.dimen.pressure_center_overlay_text_shadow_radius);

        final int shadowColor = ContextCompat.getColor(context, R.color.pressure_center_overlay_text_shadow_color);

        paint.setTextSize(applyScaleFactor(bitmapToScreenPixelsScaleFactor,
                res.getDimensionPixelSize(R.dimen.pressure_center_overlay_text_size)));

        paint.setShadowLayer(applyScaleFactor(bitmapToScreenPixelsScaleFactor, shadowRadius),
                             applyScaleFactor(bitmapToScreenPixelsScaleFactor, shadowDelta),
                             applyScaleFactor(bitmapToScreenPixelsScaleFactor, shadowDelta),
                             shadowColor);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

}
