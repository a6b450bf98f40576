/*
 * Gallery that consumes fling gestures, so a fast swipe does not set off the base class's momentum
 * scrolling across several items.
 */
package pe.jalvedex.movil.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryPapaya extends Gallery {

    public GalleryPapaya(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GalleryPapaya(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryPapaya(Context context) {
        super(context);
    }

    /**
     * Returning true without calling super marks the fling as handled, so Gallery's own fling
     * animation never starts; onScroll is not overridden.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }
}
