/*
 * Reads the "screenorientation" resource string, maps it onto one of four orientation modes and
 * applies that mode to an Activity. getPreferredScreenOrientation does all the parsing, and
 * setScreenOrientation and isValidOrientation both call it, so checking and applying accept the
 * same strings.
 */
package com.renratia.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import java.util.Locale

object ScreenOrientationManager {
    private const val TAG = "ScreenOrientationManager"

    enum class ScreenOrientation(val value: Int) {
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        SENSOR_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    fun getPreferredScreenOrientation(activity: Activity): ScreenOrientation {
        val screenOrientationString = ResourceUtil.getResourceString(activity, "screenorientation")

        // Leading and trailing characters up to space are dropped and the rest is uppercased with
        // Locale.ROOT, so " sensor_portrait " becomes SENSOR_PORTRAIT; any other text makes
        // valueOf throw IllegalArgumentException.
        return ScreenOrientation.valueOf(screenOrientationString.trim { it <= ' ' }.uppercase(Locale.ROOT))
    }

    @JvmStatic
    fun setScreenOrientation(activity: Activity) {
        // Read and parsed by getPreferredScreenOrientation, so both accept and reject the same
        // strings.
        val orientation = getPreferredScreenOrientation(activity)

        // Each branch sets the same ActivityInfo constant that the matching entry holds.
        when (orientation) {
            ScreenOrientation.SENSOR -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            ScreenOrientation.SENSOR_LANDSCAPE -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ScreenOrientation.SENSOR_PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            ScreenOrientation.PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Only IllegalArgumentException from parsing yields false; any other exception propagates to
     * the caller.
     */
    fun isValidOrientation(activity: Activity): Boolean {
        try {
            getPreferredScreenOrientation(activity)
        } catch (e: IllegalArgumentException) {
            return false
        }

        return true
    }
}
