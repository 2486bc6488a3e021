/*
 * Sets the status bar colour from a colour resource and, when dark text is asked for, adds the
 * light-status-bar flag to the window's decor view.
 */
package com.cyrenix.mitest.tool;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * 状态栏颜色与文字颜色
 */
public class StatusBarUtil {

    /**
     * @param dark     状态栏文字是否用深色
     * @param colorRes 状态栏颜色
     */
    public static void setStatusBarMode(Activity activity, boolean dark, int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        // The flag exists only from Android 6.0 (API 23). It is ORed into the current flags, so
        // other flags stay, and dark=false leaves a flag set earlier in place.
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
