package com.renratia.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * View helpers shared by the container and its overlays.
 */
public class ViewUtil {

    /**
     * Hides the system bars until the user swipes them in; they hide again by themselves.
     */
    public static void enableImmersive(Activity activity) {
        // Sticky immersive mode exists only from KitKat; older versions keep their bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets these flags rather than adding them, so any other flag on the decor view is
            // cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The content frame that the activity's views are set into.
     */
    public static FrameLayout getRootContainer(Activity activity) {
        return (FrameLayout) activity.findViewById(android.R.id.content);
    }

    /**
     * Follows the last child down from the group, so the view returned is the one drawn on top.
     */
    public static View getLeafView(ViewGroup group) {
        View view = group;
        // Stops at a view that is not a group or has no children; an empty group returns itself.
        while (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup parent = (ViewGroup) view;
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return view;
    }

    /**
     * Width and height of the display in pixels.
     */
    public static Pair<Integer, Integer> getScreenResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Taken from the current configuration, so width and height swap when the screen turns.
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }
}
