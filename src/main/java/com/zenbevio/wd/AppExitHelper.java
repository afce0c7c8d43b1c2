package com.zenbevio.wd;

import android.content.Context;

public class AppExitHelper {

    /**
     * Does nothing; the context is ignored and the app keeps running.
     */
    public static void exitApp(Context context) {}
}
