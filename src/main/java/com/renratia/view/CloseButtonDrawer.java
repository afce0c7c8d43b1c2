/*
 * Manages a single pull-down drawer at the top of the screen that holds a close button. init
 * inflates the layout on the UI thread and adds it to the root container. On the first global
 * layout it measures the drawer, handle and padding views, derives the expanded top margin and
 * collapses the drawer. Dragging the handle sets the drawer's top margin directly, while taps and
 * releases pass the position to a Rebound spring whose 0-to-1 value CloseButtonSpringListener maps
 * back onto that margin. Lifting a finger inside the button sends a close message through
 * UnityMessenger.
 */
package com.renratia.view;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.renratia.Logging;
import com.renratia.R;
import com.renratia.utils.UnityMessenger;
import com.renratia.utils.ViewUtil;

public class CloseButtonDrawer {

    private static final String TAG = CloseButtonDrawer.class.getSimpleName();
    private static CloseButtonDrawer instance;
    /**
     * Top-margin limits for the handle drag; both stay -1 until the first layout pass sets
     * collapsePos to 0 and expandPos from the measured sizes.
     */
    private float collapsePos = -1.0f, expandPos = -1.0f;
    private Pair<Integer, Integer> handleSize, screenSize, drawerSize;
    private View handle;
    private ImageView button;
    private ViewGroup drawerLayout;
    private Activity context;
    /**
     * Null until the first layout pass; after that it tracks the end value last given to the
     * spring, not where the drawer currently sits.
     */
    private Boolean isExpanded;
    private int padding;
    protected Spring spring;
    protected SpringSystem springSystem;
    private CloseButtonSpringListener springListener;
    /**
     * Stiffness and damping applied to the spring in initSprings; buttonAnimScale is the scale the
     * button shrinks to while pressed.
     */
    private final Float tension = 200f;
    private final Float friction = 18f;
    private final Float buttonAnimScale = 0.6f;

    /**
     * The activity is stored only when the instance is first created; later calls that pass
     * another activity still get the instance bound to the first one.
     */
    public static CloseButtonDrawer getInstance(Activity context) {
        if (CloseButtonDrawer.instance == null) {
            CloseButtonDrawer.instance = new CloseButtonDrawer();
            CloseButtonDrawer.instance.context = context;
        }
        return CloseButtonDrawer.instance;
    }

    /**
     * The touch listeners are attached here, and the sizes that initSprings and the handle
     * listener rely on are filled in only by the layout listener installed here.
     */
    public void init() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //Setup layout parameters
                final int layoutId = R.layout.flight_close_button_drawer_top;
                final int layoutGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                //Inflate layout
                drawerLayout = (ViewGroup) context.getLayoutInflater().inflate(layoutId, null, false);

                //Create references to the handle and button views
                handle = drawerLayout.findViewById(R.id.close_button_drawer_handle);
                button = drawerLayout.findViewById(R.id.close_button_drawer_button);
                final View paddingView = drawerLayout.findViewById(R.id.close_button_drawer_padding);

                //Setup layout parameters
                final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, layoutGravity);
                drawerLayout.setLayoutParams(lp);

                //Set touch listener for button
                button.setOnTouchListener(planeIconTouchListener);
                handle.setOnTouchListener(handleTouchListener);

                //Get the root container
                final ViewGroup rootView = ViewUtil.getRootContainer(context);

                //Add the close button drawer
                rootView.addView(drawerLayout);

                //Setup layout the first time
                ViewTreeObserver vto = drawerLayout.getViewTreeObserver();
                // Sizes are read in a global layout callback because views report a width and
                // height of 0 until they have been laid out; the listener removes itself, so this
                // block runs once.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //Get screen size
                        screenSize = ViewUtil.getScreenResolution(context);

                        //Get layout size
                        drawerSize = new Pair<Integer, Integer>(drawerLayout.getWidth(), drawerLayout.getHeight());

                        //Get handle size
                        handleSize = new Pair<Integer, Integer>(handle.getWidth(), handle.getHeight());

                        //Get bottom padding
                        padding = paddingView.getHeight();

                        //Print
                        Logging.log(TAG, "Screen size: " + screenSize.first + "x" + screenSize.second
                                + ". Layoutsize: " + drawerSize.first + "x" + drawerSize.second
                                + ". Handle width: " + handleSize.first + ", height: " + handleSize.second
                                + ".");

                        //Set initial state to fully collapsed
                        collapsePos = 0.0f;
                        // With a 300 px drawer, 20 px padding and a 60 px handle, expandPos is
                        // 220, which is the largest top margin the drawer reaches.
                        expandPos = drawerSize.second - padding - handleSize.second;
                        // Places the drawer at a y of handle height minus drawer height, which is
                        // -240 for the sizes above, so at top margin 0 only a strip as tall as the
                        // handle stays in view.
                        drawerLayout.setY(handleSize.second - drawerSize.second);
                        isExpanded = false;
                        drawerLayout.setVisibility(View.VISIBLE);

                        // Remove listener
                        drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        //Request invalidate
                        drawerLayout.invalidate();
                        // Creates the spring on first use and settles the drawer at top margin 0.
                        collapse();
                    }
                });
            }
        });
    }

    private void initSprings() {
        if (springSystem == null)
            springSystem = SpringSystem.create();
        // The spring is built once and starts at 0, the collapsed end.
        if (spring == null) {
            spring = springSystem.createSpring();
            spring.setCurrentValue(0);
            spring.getSpringConfig().tension = tension;
            spring.getSpringConfig().friction = friction;
        }


        int floor = handleSize.second - drawerSize.second;
        int roof = 0 - padding;

        Logging.log(TAG, "initSprings() -> Setting floor to: " + floor + ", roof: " + roof);
        if (springListener == null) {
            // Maps spring value 0 to top margin 0 and value 1 to expandPos, which is truncated to
            // an int when the listener is built.
            springListener = new CloseButtonSpringListener(drawerLayout, 0, (int) expandPos);
        }
        spring.addListener(springListener);
    }

    private void updateSpringCurrentValue() {
        // Starts the spring from the drawer's current position: a top margin of 110 with expandPos
        // 220 gives 0.5, so an animation after a drag does not first jump to an end.
        spring.setCurrentValue(getTopMargin() / expandPos);
    }

    private void expand() {
        if (spring == null)
            initSprings();
        updateSpringCurrentValue();
        try {
            // isExpanded changes only after setEndValue returns; if that call throws, the
            // exception is logged and the flag keeps its old value.
            spring.setEndValue(1);
            isExpanded = true;
        } catch (Exception e) {
            Logging.logErrorWithException(TAG, "Exception while animating. " + e.getMessage(), e);
        }
    }

    private void collapse() {
        if (spring == null)
            initSprings();
        updateSpringCurrentValue();
        try {
            spring.setEndValue(0);
            isExpanded = false;
        } catch (Exception e) {
            Logging.logErrorWithException(TAG, "Exception while animating. " + e.getMessage(), e);
        }
    }

    /**
     * Shrinks the button while a finger is over it and sends the close message only when the
     * finger lifts inside the button's bounds.
     */
    private View.OnTouchListener planeIconTouchListener = new View.OnTouchListener() {
        private Rect hitRect = null;
        private Boolean inside = false;

        private void animatePress() {
        	context.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			button.animate().scaleX(buttonAnimScale).scaleY(buttonAnimScale).setDuration(60);
        		}
        	});
        }

        private void animateRelease() {
        	context.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			button.animate().scaleX(1).scaleY(1).setDuration(60);
        		}
        	});
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The hit rectangle is captured on ACTION_DOWN, in the view's own coordinates like the
            // event's, and reused by the later MOVE and UP events of the same gesture.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    inside = true;
                    hitRect = new Rect();
                    view.getHitRect(hitRect);
                    hitRect.offsetTo(0, 0);
                    animatePress();
                    break;
                case MotionEvent.ACTION_UP:
                    // The bounds are checked again on release instead of relying on inside;
                    // because the comparisons are strict, a lift exactly on an edge sends nothing.
                    if (event.getX() > hitRect.left && event.getX() < hitRect.right &&
                            event.getY() > hitRect.top && event.getY() < hitRect.bottom) {
						UnityMessenger.sendMessage("TocaGrowTool", "InvokeOnCloseButtonClicked", "true");
                    }
                    animateRelease();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Switches the pressed look off and on as the finger leaves and re-enters the
                    // bounds within one gesture.
                    if (inside && (event.getX() < hitRect.left || event.getX() > hitRect.right ||
                            event.getY() < hitRect.top || event.getY() > hitRect.bottom)) {
                        inside = false;
                        animateRelease();
                    } else if (!inside && (event.getX() > hitRect.left && event.getX() < hitRect.right &&
                            event.getY() > hitRect.top && event.getY() < hitRect.bottom)) {
                        inside = true;
                        animatePress();
                    }
                    break;
            }

            // Consuming every event, ACTION_DOWN included, keeps the gesture's later MOVE and UP
            // events coming to this listener.
            return true;
        }
    };

    /**
     * Lets the handle be dragged to set the drawer's top margin directly, then hands the final
     * position to the spring on release.
     */
    private View.OnTouchListener handleTouchListener = new View.OnTouchListener() {

        private long fingerDown = 0;
        private float dX;
        private float dY;
        private static final long CLICK_THRESHOLD = 200;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    fingerDown = System.currentTimeMillis();
                    // Stores the offset between finger and top margin so the drawer does not jump:
                    // with margin 0 and rawY 40, dY is -40, and a move to rawY 140 gives a margin
                    // of 100.
                    dY = getTopMargin() - event.getRawY();
                    drawerLayout.bringToFront();
                    break;

                case MotionEvent.ACTION_UP:
                    // A press shorter than 200 ms counts as a tap and toggles the drawer.
                    // Otherwise the drawer goes to the nearer end, and a tie collapses it: a
                    // margin of 100 with expandPos 220 is 100 from closed and 120 from open, so it
                    // collapses.
                    if (System.currentTimeMillis() < fingerDown + CLICK_THRESHOLD) {
                        if (isExpanded)
                            collapse();
                        else
                            expand();
                    } else if (getTopMargin() - collapsePos <= expandPos - getTopMargin())
                        collapse();
                    else
                        expand();
                    break;

                case MotionEvent.ACTION_MOVE:
                    int pos = (int) (event.getRawY() + dY);

                    // Positions beyond either limit, or exactly on one, are ignored rather than
                    // clamped, so the drawer stops following a finger dragged past either end.
                    if (pos > collapsePos && pos < expandPos) {
                        setTopMargin(pos);
                        drawerLayout.invalidate();
                        drawerLayout.requestLayout();
                    }
                    break;
                // Any other action is reported as not handled and leaves the drawer where it is.
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Changes the layout params in place only; the change appears once a layout is requested, as
     * the MOVE handler and the spring listener do.
     */
    private void setTopMargin(int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawerLayout.getLayoutParams();
        lp.topMargin = margin;
    }

    /**
     * Relies on the drawer keeping the FrameLayout params it was given in init.
     */
    private int getTopMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawerLayout.getLayoutParams();
        return lp.topMargin;
    }

    public enum Orientation {
        TOP, RIGHT
    }
}
