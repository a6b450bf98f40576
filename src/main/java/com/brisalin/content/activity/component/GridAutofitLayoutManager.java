package com.brisalin.content.activity.component;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical grid whose number of columns follows the available width: as many columns of
 * columnWidth pixels as fit, and at least one. For example 1080px of width with 300px columns
 * gives 3 columns.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int columnWidth;
    /**
     * -1 means the first layout with a real size always sets the span count.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    /**
     * @param context     context of the list
     * @param columnWidth width of one column, in pixels; 0 or less keeps a single column
     */
    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        // The span count is worked out again only when the size changed, e.g. on rotation.
        if (columnWidth > 0 && width > 0 && height > 0 && (width != lastWidth || height != lastHeight)) {
            // Padding is left out. 1080px with 24px on each side and 300px columns gives 1032 /
            // 300 = 3.
            int totalSpace = width - getPaddingRight() - getPaddingLeft();
            // A width narrower than one column still gives one column.
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            lastWidth = width;
            lastHeight = height;
        }
        // Runs after setSpanCount, so this pass already uses the new count.
        super.onLayoutChildren(recycler, state);
    }
}
