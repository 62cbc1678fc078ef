/*
 * Item decoration that draws the given drawable as a horizontal divider under each visible child
 * except the last, spanning the list width inside its left and right padding.
 */
package com.belnotra.androidhurricanesapp.view;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DecoratorRecyclerView extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public DecoratorRecyclerView(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops one short so no divider follows the last visible child; with zero or one child
        // nothing is drawn.
        for (int i = 0; i < childCount-1 ; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Each divider starts just under the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


}
