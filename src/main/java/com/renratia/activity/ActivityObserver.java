package com.renratia.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Is told of the results that an ObservableActivity receives.
 */
public interface ActivityObserver {

    /**
     * Gets the same arguments that the activity's onActivityResult received.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
