/*
 * Drives a view's top margin from a Rebound spring. Each update maps the spring value linearly
 * between floor and roof and requests a new layout. Each rest or end-state change brings the view
 * to the front.
 */
package com.renratia.view;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

class CloseButtonSpringListener extends SimpleSpringListener {

    private static final String TAG = CloseButtonSpringListener.class.getSimpleName();
    /**
     * The constructor puts the two bounds in order, so passing them swapped gives the same
     * mapping.
     */
    private int floor, roof;
    private float factor;
    private View view;
    private boolean legacyFrameLayout;

    public CloseButtonSpringListener(View view, int floor, int roof) {
        // Below KitKat, bringToFront needs a following requestLayout and invalidate to take
        // effect, so those calls are repeated while this flag is set.
        legacyFrameLayout = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        this.view = view;
        this.floor = Math.min(floor, roof);
        this.roof = Math.max(floor, roof);
        factor = this.roof - this.floor;
    }

    int logCount = 0;

    @Override
    public void onSpringActivate(Spring spring) {
        super.onSpringActivate(spring);
    }

    @Override
    public void onSpringAtRest(Spring spring) {
        super.onSpringAtRest(spring);
        view.bringToFront();
        if (legacyFrameLayout) {
            view.requestLayout();
            view.invalidate();
        }
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
        super.onSpringEndStateChange(spring);
        view.bringToFront();
        if (legacyFrameLayout) {
            view.requestLayout();
            view.invalidate();
        }
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        // With floor 0 and roof 220, a value of 0.5 gives 110; the result is not clamped, so
        // values outside 0 to 1 produce margins outside the bounds.
        int y = (int) (floor + spring.getCurrentValue() * factor);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = y;

        view.invalidate();
        view.requestLayout();

        if (legacyFrameLayout) {
            view.requestLayout();
            view.invalidate();
        }
    }
}
