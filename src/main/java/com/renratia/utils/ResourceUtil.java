package com.renratia.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Looks resources up by name in the app's own package.
 */
public class ResourceUtil {

    /**
     * A bool that the app does not define is false.
     */
    public static boolean getResourceBoolean(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static String getResourceString(Activity activity, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws instead of
        // returning null.
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return activity.getString(id);
    }
}
