/*
 * Flow layout that places children left to right and wraps them onto a new row when the next one
 * would overflow the measured width. onMeasure computes every child's rectangle into a shared
 * list, and onLayout applies those rectangles by index. A measure pass must therefore precede each
 * layout with the same children. Children must carry LinearLayout.LayoutParams, because margins
 * are read through that type.
 */
package com.melrevik.dailymenu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends ViewGroup {

    /**
     * One {left, top, right, bottom} entry per child, in child index order, relative to this view.
     */
    private List<int[]> children = new ArrayList<>();
    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional measured width from the spec, which the wrapping test below reads;
        // with an unspecified width this falls back to the minimum width, and if that is 0 every
        // child lands on its own row.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // positions are recomputed on every measure pass
        children.clear();
        int childCount = getChildCount();
        int measureWidthSum = 0;
        int measureHeightSum = 0;
        int measureHeightTotal = 0;
        int measureWidthTotal = 0;
        // Height of the current row: its tallest child with margins.
        int rowHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // A child wraps when it plus its margins would pass the width. With 120-wide items in
            // 300 px, two fit and the third starts a new row. Each new row starts below the
            // previous row's tallest child.
            if (measureWidthSum + view.getMeasuredWidth() + params.leftMargin + params.rightMargin > getMeasuredWidth()) {
                measureHeightTotal += rowHeight;
                rowHeight = 0;
                measureWidthSum = 0;
            }
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            // Margins offset only the drawn box; the next child's x also steps past this child's
            // right margin.
            children.add(new int[]{
                    measureWidthSum + params.leftMargin,
                    measureHeightTotal + params.topMargin,
                    measureWidthSum + view.getMeasuredWidth() + params.leftMargin,
                    measureHeightTotal + view.getMeasuredHeight() + params.topMargin
            });
            measureWidthSum += view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            if (measureWidthSum > measureWidthTotal) {
                measureWidthTotal = measureWidthSum;
            }
        }
        // Adds the last row, which the loop never closes; with heights 40, 50 and 30 in the 300 px
        // example, the first row is 50 tall, so the total is 50 + 30 = 80.
        measureHeightSum = measureHeightTotal + rowHeight;
        // An exact spec overrides the content size, so rows past that height are still placed but
        // fall outside the view's bounds.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            measureHeightSum = MeasureSpec.getSize(heightMeasureSpec);
        }
        // Otherwise the reported width is the widest row, not the spec's limit.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            measureWidthTotal = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(
                measureWidthTotal,
                measureHeightSum
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Relies on the list built by the last onMeasure; padding is not applied, so children
            // start at the view's top-left corner.
            int[] location = children.get(i);
            view.layout(location[0], location[1], location[2], location[3]);
        }
    }
}
