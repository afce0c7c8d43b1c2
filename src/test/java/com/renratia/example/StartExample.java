package com.renratia.example;

import android.content.Intent;

import com.renratia.activity.RenraTiaNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as Android's launcher does, with the log on stdout:
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.renratia.tocahairsalon3", RenraTiaNativeActivity.class.getName());
        ActivityController<RenraTiaNativeActivity> controller =
                Robolectric.buildActivity(RenraTiaNativeActivity.class, launch).setup();

        controller.pause().stop().destroy();
    }
}
