/*
 * Drives RenraTiaNativeActivity through Robolectric and checks that lifecycle steps, keys,
 * activity results, audio focus and system UI changes reach the Unity interface listeners, the
 * EventBus, the tracker and the player. Each test starts from a set-up activity, with this class
 * registered as lifecycle and UI listener and as an EventBus subscriber. Every callback appends to
 * the one calls list, so the order of the calls can be asserted. What the player receives is read
 * back from the log lines under the UnityPlayer tag.
 */
package com.renratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.renratia.events.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest implements RenraTiaUnityInterface.LifecycleEventListener, RenraTiaUnityInterface.UIChangeListener {

    private final List<String> calls = new ArrayList<>();
    private ActivityController<RenraTiaNativeActivity> controller;
    private RenraTiaNativeActivity activity;
    private RenraTiaUnityInterface unityInterface;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
        activity = controller.get();
        unityInterface = RenraTiaUnityInterface.getInstanceFromActivity(activity);
        unityInterface.addLifecycleEventListener(this);
        unityInterface.addUIChangeListener(this);
        EventBus.getDefault().register(this);
        // Clearing the log after setup leaves out the launch's own player calls, so the lists
        // asserted below start empty.
        ShadowLog.clear();
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so a test instance left registered would go on
        // receiving events in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPauseEvent(Events.OnPauseEvent event) {
        calls.add("OnPauseEvent");
    }

    @Override public void onActivityResume() { calls.add("resume"); }
    @Override public void onActivityPause() { calls.add("pause"); }
    @Override public void onActivityDestroy() { calls.add("destroy"); }
    @Override public void uiChanged(int change) { calls.add("uiChanged " + change); }
    @Override public void configurationChanged(Configuration newConfiguration) { calls.add("configurationChanged"); }

    private List<String> unityLog() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private ShadowAudioManager audio() {
        return shadowOf(activity.getSystemService(AudioManager.class));
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        // The listener passed with the most recent audio focus request, which the abandon checks
        // compare against.
        return audio().getLastAudioFocusRequest().listener;
    }

    @Test
    public void lifecycleReachesListenersTrackerAndPlayer() {
        controller.pause();
        // The bus event comes before the listener's pause, so EventBus subscribers are told first.
        assertEquals(List.of("OnPauseEvent", "pause"), calls);
        assertEquals(List.of("pause"), unityLog());
        // Pausing abandons audio focus with the same listener that requested it.
        assertSame(focusListener(), audio().getLastAbandonedAudioFocusListener());
        // The session_start record cached at creation is sent out on pause, so it is the first
        // Tracker log line.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith("Sending: session_start RenraTiaNativeActivity"));

        // Clearing the flags first shows that resume itself turns immersive mode back on, rather
        // than the flags lasting from creation.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        controller.resume();
        // Index 2, because the pause above already added OnPauseEvent and pause.
        assertEquals("resume", calls.get(2));
        assertEquals("resume", unityLog().get(1));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        controller.windowFocusChanged(false);
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(rotated);
        assertTrue(calls.contains("configurationChanged"));
        // Entries 0 and 1 are the earlier pause and resume, so the focus loss and the rotation
        // reach the player as entries 2 and 3.
        assertEquals("windowFocusChanged(false)", unityLog().get(2));
        assertTrue(unityLog().get(3).startsWith("configurationChanged("));

        controller.pause().stop().destroy();
        // Destroy is the last call on the listeners, and quit is the last call on the player.
        assertEquals("destroy", calls.get(calls.size() - 1));
        assertEquals("quit", unityLog().get(unityLog().size() - 1));
    }

    @Test
    public void pauseWhileFinishingQuitsThePlayer() {
        // Finishing before the pause makes the pause quit the player straight after pausing it.
        activity.finish();
        controller.pause();
        assertEquals(List.of("pause", "quit"), unityLog());
    }

    @Test
    public void backWithoutListenerFinishesAndKeysReachThePlayer() {
        // With no back listener, the key is not consumed and is forwarded to the player as key
        // code 4, and a back press finishes the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("onKeyDown(4)"), unityLog());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backListenerSwallowsBack() {
        List<String> backs = new ArrayList<>();
        unityInterface.setBackButtonListener(() -> backs.add("back"));

        // Across key down, key up and back press, the listener is called twice, both keys are
        // consumed, nothing reaches the player and the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertEquals(List.of("back", "back"), backs);
        assertEquals(List.of(), unityLog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activityResultReachesObserver() {
        List<Object> results = new ArrayList<>();
        Intent data = new Intent("result");
        // The observer receives the activity, the request code, the result code and the intent
        // unchanged.
        activity.setActivityObserver((a, requestCode, resultCode, intent) -> results.addAll(List.of(a, requestCode, resultCode, intent)));
        activity.onActivityResult(7, Activity.RESULT_OK, data);
        assertEquals(List.of(activity, 7, Activity.RESULT_OK, data), results);
    }

    @Test
    public void audioFocusChangesReachUnityAndALossGivesFocusBack() {
        // Each focus change is sent by name to the TocaGrowTool object. A gain abandons nothing,
        // while a loss abandons focus with the same listener.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("UnitySendMessage(TocaGrowTool, OnAudioFocusChange, AUDIOFOCUS_GAIN)"), unityLog());
        assertNull(audio().getLastAbandonedAudioFocusListener());

        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("UnitySendMessage(TocaGrowTool, OnAudioFocusChange, AUDIOFOCUS_LOSS)", unityLog().get(1));
        assertSame(focusListener(), audio().getLastAbandonedAudioFocusListener());
    }

    @Test
    public void codePauseHoldsAcrossActivityResume() throws InterruptedException {
        // pauseUnity is called from another thread, and the main looper is idled before checking,
        // for any work it posted there.
        Thread game = new Thread(() -> unityInterface.pauseUnity(activity));
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pause"), unityLog());

        controller.pause().resume();
        // A pause asked for by code holds over an activity pause and resume, and no resume reaches
        // the player until resumeUnity.
        assertFalse(unityLog().contains("resume"));

        unityInterface.resumeUnity(activity);
        assertEquals("resume", unityLog().get(unityLog().size() - 1));
    }

    @Test
    public void systemUiChangeReachesListenersAndRestoresImmersive() {
        View decor = activity.getWindow().getDecorView();
        // With the flags cleared, the change reaches the UI listeners as 0 and the immersive flags
        // are set again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertTrue(calls.contains("uiChanged 0"));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }
}
