/*
 * Checks the container's variant behaviour: the thales lookup of the expansion file on external
 * storage, the Ziosk reset receiver, and the overlay image added on some processor architectures.
 * Each test clears the static thalesOBBPath first, because it outlives any one activity, and a
 * value left by an earlier test would hide a lookup that finds nothing.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renratia.broadcast.ZioskResetReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FlavourTest {

    /**
     * File name placed in the folders the thales lookup searches.
     */
    private static final String OBB = "main.6307.com.renratia.tocahairsalon3.obb";

    @Before
    public void clearObbPath() {
        RenraTiaUnityInterface.thalesOBBPath = null;
    }

    private static File obbIn(File root, String folder) throws IOException {
        File dir = new File(root, folder);
        // mkdirs and createNewFile are asserted, so a failed setup shows here rather than later as
        // a wrong path.
        assertTrue(dir.mkdirs());
        File obb = new File(dir, OBB);
        assertTrue(obb.createNewFile());
        return obb;
    }

    @Test
    public void thalesFindsTheFirstObbInListOrderAndHandsItToThePlayer() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        obbIn(storage, "thales/content");
        // Both folders hold a copy and the Android/obb one is expected, so that folder comes
        // before thales/content in the lookup's order.
        File first = obbIn(storage, "Android/obb/thales/content");
        Robolectric.setupActivity(RenraTiaNativeActivity.class);

        RenraTiaUnityInterface.__thalesHack();

        String path = first.getCanonicalPath();
        assertEquals(path, RenraTiaUnityInterface.thalesOBBPath);
        // The found path is also handed to the player, which logs it as nativeFile with the
        // canonical path.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(l -> l.msg.equals("nativeFile(" + path + ")")));
    }

    @Test
    public void thalesWithoutObbSetsNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupActivity(RenraTiaNativeActivity.class);

        RenraTiaUnityInterface.__thalesHack();

        assertNull(RenraTiaUnityInterface.thalesOBBPath);
    }

    @Test
    public void zioskResetFinishesUntilStopped() {
        RenraTiaNativeActivity activity = Robolectric.setupActivity(RenraTiaNativeActivity.class);
        ZioskResetReceiver receiver = new ZioskResetReceiver();
        receiver.start(activity);
        // stop unregisters, so a broadcast sent after it leaves the activity running. Calling
        // start again registers the receiver anew.
        receiver.stop();
        activity.sendBroadcast(new Intent(ZioskResetReceiver.ACTION_RESET));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        receiver.start(activity);
        activity.sendBroadcast(new Intent(ZioskResetReceiver.ACTION_RESET));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static int overlaysOn(String arch) {
        // os.arch is JVM-wide, so it is put back in finally and later tests see the real value.
        String realArch = System.getProperty("os.arch");
        System.setProperty("os.arch", arch);
        try {
            RenraTiaNativeActivity activity = Robolectric.setupActivity(RenraTiaNativeActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            int overlays = 0;
            for (int i = 0; i < content.getChildCount(); i++) {
                // The overlay is told apart from other children as an ImageView with alpha 0.1.
                if (content.getChildAt(i) instanceof ImageView && content.getChildAt(i).getAlpha() == 0.1f) {
                    overlays++;
                }
            }
            return overlays;
        } finally {
            System.setProperty("os.arch", realArch);
        }
    }

    @Test
    public void x86OverlayOnlyOnListedArchitectures() {
        // i686 gets one overlay and aarch64 none.
        assertEquals(1, overlaysOn("i686"));
        assertEquals(0, overlaysOn("aarch64"));
    }
}
