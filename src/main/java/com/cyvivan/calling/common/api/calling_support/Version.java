package com.cyvivan.calling.common.api.calling_support;

import android.os.Build;

public class Version {
    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean sdkAboveOrEqual(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
