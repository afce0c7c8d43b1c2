/*
 * Makes the calls the game's scripts make, for screen orientation, the settings tile, the close
 * button drawer and app exit, on a set-up activity. It checks their effect on views and on
 * messages to the player. Messages are read from the UnityPlayer log, keeping only
 * UnitySendMessage lines. Animations run by advancing the main looper with idleFor, while the
 * settings tap guard and slow drags are passed with a real Thread.sleep.
 */
package com.renratia.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renratia.R;
import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.settings.SettingsTile;
import com.renratia.utils.ScreenOrientationManager;
import com.renratia.view.CloseButtonDrawer;
import com.zenbevio.wd.AppExitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ScriptCallsTest {

    private ActivityController<RenraTiaNativeActivity> controller;
    private RenraTiaNativeActivity activity;

    @Before
    public void launch() throws ReflectiveOperationException {
        controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        activity = controller.get();
        // The drawer is a process-wide singleton: each test's activity gets a new one.
        Field instance = CloseButtonDrawer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowLog.clear();
    }

    private static List<String> messages() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("UnitySendMessage")).collect(Collectors.toList());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0. The coordinates are in the view's own space, as
        // dispatchTouchEvent takes them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void screenOrientationFollowsTheResource() {
        // The bundled resource gives sensor landscape. After a manual portrait request,
        // isValidOrientation still holds and leaves that request in place.
        ScreenOrientationManager.setScreenOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ScreenOrientationManager.ScreenOrientation.SENSOR_LANDSCAPE,
                ScreenOrientationManager.INSTANCE.getPreferredScreenOrientation(activity));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertTrue(ScreenOrientationManager.INSTANCE.isValidOrientation(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** An activity whose screenorientation resource reads as {@link #orientation}. */
    public static class OrientationActivity extends Activity {
        static String orientation;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return orientation;
                }
            };
        }
    }

    @Test
    public void orientationNamesReadTheSameInATurkishLocaleAndOthersAreInvalid() {
        Locale locale = Locale.getDefault();
        // In a Turkish locale, case conversion of i differs, so a name such as sensor_portrait
        // must still map. An unknown name such as upside_down is invalid.
        Locale.setDefault(new Locale("tr"));
        try {
            OrientationActivity.orientation = "sensor_portrait";
            Activity portrait = Robolectric.buildActivity(OrientationActivity.class).create().get();
            ScreenOrientationManager.setScreenOrientation(portrait);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, portrait.getRequestedOrientation());
            OrientationActivity.orientation = "upside_down";
            assertFalse(ScreenOrientationManager.INSTANCE.isValidOrientation(portrait));
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void settingsTileShowsOnceTapsPastTheGuardAndHides() throws InterruptedException {
        ViewGroup content = activity.findViewById(android.R.id.content);
        SettingsTile settingsTile = new SettingsTile(activity);
        settingsTile.ShowSettingsTile();
        settingsTile.ShowSettingsTile();
        // Showing twice adds the tile only once, so the frame holds just the player and one tile.
        assertEquals(2, content.getChildCount());
        ImageView tile = (ImageView) content.getChildAt(1);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) tile.getLayoutParams()).gravity);

        tile.performClick();
        // The first tap is held back by the guard. After more than a second one tap gets through,
        // and the immediate second tap is held back again.
        assertEquals(List.of(), messages());
        Thread.sleep(1001);
        tile.performClick();
        tile.performClick();
        assertEquals(List.of("UnitySendMessage(TocaGrowTool, OnSettingsTap, OK)"), messages());

        idleFor(100);
        controller.pause().resume();
        // After a resume the tile asks for a new layout.
        assertTrue(tile.isLayoutRequested());

        settingsTile.HideSettingsTile();
        assertEquals(View.GONE, tile.getVisibility());
    }

    @Test
    public void closeButtonDrawerTogglesOnTapsAndSnapsAfterDrags() throws InterruptedException {
        CloseButtonDrawer.getInstance(activity).init();
        idleFor(100);
        View handle = activity.findViewById(R.id.close_button_drawer_handle);
        ViewGroup drawer = (ViewGroup) handle.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawer.getLayoutParams();
        // The open top margin is the drawer height less the padding and handle heights. For
        // example, a 200 drawer with 20 padding and a 40 handle gives 140.
        int expandPos = drawer.getHeight() - activity.findViewById(R.id.close_button_drawer_padding).getHeight() - handle.getHeight();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Closed, the drawer sits above the top edge with only the handle showing, so y is handle
        // height minus drawer height.
        assertEquals(handle.getHeight() - drawer.getHeight(), (int) drawer.getY());
        assertEquals(0, lp.topMargin);

        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // A tap toggles: the first opens to expandPos and the second closes to 0, each checked
        // after 2 s of looper time.
        touch(handle, MotionEvent.ACTION_UP, 0, 0);
        idleFor(2000);
        assertEquals(expandPos, lp.topMargin);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_UP, 0, 0);
        idleFor(2000);
        assertEquals(0, lp.topMargin);

        // A slow drag snaps to the nearer end, where a tap would have toggled.
        slowDrag(handle, expandPos * 0.3f);
        // 30% of expandPos is nearer closed and 70% nearer open. With expandPos 140, the drags are
        // 42 and 98.
        assertEquals(0, lp.topMargin);
        slowDrag(handle, expandPos * 0.7f);
        assertEquals(expandPos, lp.topMargin);
    }

    private static void slowDrag(View handle, float y) throws InterruptedException {
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // The 250 ms wait before moving makes the gesture a drag rather than a tap.
        Thread.sleep(250);
        touch(handle, MotionEvent.ACTION_MOVE, 0, y);
        touch(handle, MotionEvent.ACTION_UP, 0, y);
        idleFor(2000);
    }

    @Test
    public void closeButtonSendsOnlyWhenReleasedInside() {
        CloseButtonDrawer.getInstance(activity).init();
        idleFor(100);
        View button = activity.findViewById(R.id.close_button_drawer_button);
        int x = button.getWidth() / 2;

        // The events are in the button's own coordinates; it sits below the drawer's padding.
        touch(button, MotionEvent.ACTION_DOWN, x, 8);
        // A release one button height below the press falls outside the button, so nothing is
        // sent. A press and release inside send InvokeOnCloseButtonClicked.
        touch(button, MotionEvent.ACTION_UP, x, button.getHeight() + 8);
        assertEquals(List.of(), messages());
        touch(button, MotionEvent.ACTION_DOWN, x, 8);
        touch(button, MotionEvent.ACTION_UP, x, 8);
        assertEquals(List.of("UnitySendMessage(TocaGrowTool, InvokeOnCloseButtonClicked, true)"), messages());
    }

    @Test
    public void exitAppQueuesTheExitOnTheMainThread() throws ReflectiveOperationException {
        // Idling first empties the queue, so afterwards its head is the message exitApp posted.
        shadowOf(Looper.getMainLooper()).idle();
        AppExitHelper.exitApp(activity);
        // The head of the main queue is read through its mMessages field by reflection.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Message queued = (Message) head.get(Looper.getMainLooper().getQueue());
        assertNotNull(queued);
        // The callback's class name identifies it as the exit AppExitHelper posted.
        assertEquals("com.zenbevio.wd.AppExitHelper$1", queued.getCallback().getClass().getName());
        // Running it would end the test JVM.
        new Handler(Looper.getMainLooper()).removeCallbacks(queued.getCallback());
    }
}
