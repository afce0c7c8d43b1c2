/*
 * Holds fixed string constants exposed through static getters, plus a public, non-final
 * package-name field that starts empty until other code assigns it.
 */
package com.dalmeria.apkinfo;

public class ApkInfo {
    public static String APK_PACKAGE_NAME = "";
    private static final String IApkSize = "32175094";
    private static final String ITotalSize = "33291101";

    private static final String HanHuaInfo = "";

    public static final String getIApkSize() {
        return IApkSize;
    }

    public static final String getITotalSize() {
        return ITotalSize;
    }

    public static final String getHanHuaInfo() {
        return HanHuaInfo;
    }
}
