package com.renratia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renratia.activity.RenraTiaNativeActivity;
import com.renratia.settings.SettingsTile;
import com.renratia.view.CloseButtonDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as Android's launcher does, makes the game scripts' calls and
 * takes it through its lifecycle, with the log on stdout:
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // The intent Android's launcher sends: main action, launcher category, the app's package
        // and this class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.renratia.tocahairsalon3", RenraTiaNativeActivity.class.getName());
        // setup() runs create, start and resume, as a launch does.
        ActivityController<RenraTiaNativeActivity> controller =
                Robolectric.buildActivity(RenraTiaNativeActivity.class, launch).setup();
        RenraTiaNativeActivity activity = controller.get();

        // What the game's scripts call once the scene is up.
        new SettingsTile(activity).ShowSettingsTile();
        CloseButtonDrawer.getInstance(activity).init();
        // Runs what those calls posted to the main thread before teardown.
        shadowOf(Looper.getMainLooper()).idle();

        // Teardown, so the log shows each lifecycle step to the end.
        controller.pause().stop().destroy();
    }
}
