package com.renratia.plugin;

/**
 * Facts about the device that the app runs on.
 */
public class AndroidDeviceInfo {

    public static String getArchitecture() {
        // Reads the JVM property, such as "aarch64" or "i686".
        return System.getProperty("os.arch");
    }
}
