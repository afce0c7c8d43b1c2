/*
 * Launches the activity once and checks the player's setup. The player is the first child of the
 * content frame, holds focus, has the activity as its current activity and was initialised with
 * GLES mode 1 and no 8888 colour. The activity asks for sensor landscape and requests audio focus
 * with the AUDIOFOCUS_GAIN hint.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsInitialisedPlayerWithAudioFocus() {
        RenraTiaNativeActivity activity = Robolectric.setupActivity(RenraTiaNativeActivity.class);

        UnityPlayer player = activity.getUnityPlayer();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Index 0 means the player is added before any overlay.
        assertEquals(player, content.getChildAt(0));
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(player.hasFocus());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(l -> l.msg.equals("init(gles_mode 1, trueColor8888 false)")));
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN,
                shadowOf(audio).getLastAudioFocusRequest().durationHint);
    }
}
