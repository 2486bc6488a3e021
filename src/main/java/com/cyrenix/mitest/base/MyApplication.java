/*
 * Keeps the application context in a static field set in onCreate; getContext returns null until
 * onCreate has run.
 */
package com.cyrenix.mitest.base;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
