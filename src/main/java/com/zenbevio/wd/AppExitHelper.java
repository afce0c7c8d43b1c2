package com.zenbevio.wd;

import android.content.Context;
import android.os.Handler;

public class AppExitHelper {

    /**
     * Ends the app once the context's main thread has finished its current work.
     */
    public static void exitApp(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Ends the whole process at once, skipping Android lifecycle callbacks such as onDestroy.
                System.exit(0);
            }
        });
    }
}
