/*
 * Pads every RecyclerView item by the same spacing on its left, right and bottom, and adds top
 * padding only to the item at adapter position 0.
 */
package com.tw.pelrarix.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {

        this.spacing = spacing;

    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.right = spacing;

        outRect.bottom = spacing;

        outRect.left = spacing;
        int childPosition = parent.getChildAdapterPosition(view);
        // Only the first item gets top space, so a vertical list shows one gap above the first row
        // and one between rows.
        if (childPosition == 0) {
            outRect.top = spacing;
        }
    }
}
