/*
 * Text view that, on each size change, sets its line count to the number of whole lines its new
 * height can hold.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that adjusts its number of lines to fit its height.
 */
public class AutoResizeTextView extends AppCompatTextView {
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Integer division rounds down, e.g. 100 px of height with 32 px lines gives 3; a height
        // under one line leaves the line count as it was.
        int lines = height / getLineHeight();
        if (lines > 0)
            setLines(lines);
    }
}
