/*
 * An eagerly created singleton whose init takes a Context and does nothing, so calling it has no
 * effect on app state.
 */
package com.dorremex.fanlemeapp.util;

import android.content.Context;

/**
 * Runs first in BaseApplication.onCreate. There is nothing app-wide left for it to set: every
 * static the code reads is set where it is used or made on first use, and LogUtil.printer is
 * meant to stay null (logcat is used then).
 */
public class AppInitializer {
    private static AppInitializer instance = new AppInitializer();

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
    }
}
