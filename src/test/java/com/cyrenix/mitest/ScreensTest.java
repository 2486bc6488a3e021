/*
 * Robolectric checks of the settings, zoom and tax-loan screens and of NewCalculateFragment, each
 * screen started fresh per test. liveCalculator opens that calculator page from MainActivity, and
 * press clicks keys in order. The result view is read after plain key presses, without an equals
 * key, so each step's value is what the page shows as typing goes on.
 */
package com.cyrenix.mitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void settingsShowVersionAndSwitchTheKeySound() {
        // The version line shows "V1.0".
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_version_name)).getText().toString());
        ToggleButton sound = activity.findViewById(R.id.tb_wifi_flow);
        // The toggle starts checked, matching the read default of true when nothing is stored yet.
        assertTrue(sound.isChecked());
        // Each click flips the stored "states" value, checked through the same prefs file the
        // sound tests write.
        sound.performClick();
        assertFalse(soundSetting());
        sound.performClick();
        assertTrue(soundSetting());
    }

    private static boolean soundSetting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sound", Context.MODE_PRIVATE).getBoolean("states", true);
    }

    @Test
    public void zoomScreenHidesAndShowsItsPanels() {
        // change_btn hides the top and left panels and a second click shows them again; a click on
        // calculator_rel shows a toast.
        XiaomiActivity activity = Robolectric.buildActivity(XiaomiActivity.class).setup().get();
        View top = activity.findViewById(R.id.calculator_top_lin);
        View left = activity.findViewById(R.id.calculator_left_lin);
        activity.findViewById(R.id.change_btn).performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        activity.findViewById(R.id.change_btn).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        activity.findViewById(R.id.calculator_rel).performClick();
        assertEquals("什么玩意", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanRowSaysItIsInTheWorks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_tax_loan).performClick();
        // The tax-loan page must be attached before ll_loan can be found.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.ll_loan).performClick();
        assertEquals("开发中....", ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity liveCalculator() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_calculate).performClick();
        // The start page uses the same kb_num ids, so the pending replace must run first;
        // otherwise the clicks would reach the old page's keys.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static void press(MainActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void liveCalculatorTakesAScienceKeyFirst() {
        MainActivity activity = liveCalculator();
        // A science key as the very first key gives "sin(" instead of being refused.
        press(activity, R.id.kb_num_sin);
        assertEquals("sin(", ((TextView) activity.findViewById(R.id.tv_calc_input)).getText().toString());
    }

    @Test
    public void liveCalculatorChainsPowersAndLivesThroughDeletingASign() {
        MainActivity activity = liveCalculator();
        TextView result = activity.findViewById(R.id.tv_calc_result);
        // Powers chain left to right: (2^3)^2 = 64, not 2^9 = 512.
        press(activity, R.id.kb_num_2, R.id.kb_num_xy, R.id.kb_num_3, R.id.kb_num_xy, R.id.kb_num_2);
        assertEquals("= 64", result.getText().toString());
        // Two deletes after the 1/x key still leave a readable result, here 1.
        press(activity, R.id.kb_num_ac, R.id.kb_num_5, R.id.kb_num_1x, R.id.kb_num_del, R.id.kb_num_del);
        assertEquals("= 1", result.getText().toString());
        // An open group after an operator counts as nothing, so 2×( reads as 2.
        press(activity, R.id.kb_num_ac, R.id.kb_num_2, R.id.kb_num_multiply, R.id.kb_num_left, R.id.kb_num_lg, R.id.kb_num_del);
        assertEquals("= 2", result.getText().toString());
        press(activity, R.id.kb_num_ac, R.id.kb_num_1, R.id.kb_num_percent, R.id.kb_num_percent, R.id.kb_num_del);
        assertEquals("= 1", result.getText().toString());
        press(activity, R.id.kb_num_ac, R.id.kb_num_5, R.id.kb_num_0, R.id.kb_num_equal, R.id.kb_num_percent);
        assertEquals("= 0", result.getText().toString());
        // The group opened by lg stays open: lg(2^2+6) = lg 10 = 1.
        press(activity, R.id.kb_num_ac, R.id.kb_num_lg, R.id.kb_num_2, R.id.kb_num_xy, R.id.kb_num_2, R.id.kb_num_add, R.id.kb_num_6);
        assertEquals("= 1", result.getText().toString());
        // Division by zero inside the root shows the error text as the result.
        press(activity, R.id.kb_num_ac, R.id.kb_num_x2, R.id.kb_num_left, R.id.kb_num_5, R.id.kb_num_divide, R.id.kb_num_0);
        assertEquals("= 不能除以0", result.getText().toString());
        // lg(100) = 2, and 2! = 2.
        press(activity, R.id.kb_num_ac, R.id.kb_num_lg, R.id.kb_num_1, R.id.kb_num_0, R.id.kb_num_0, R.id.kb_num_right, R.id.kb_num_xx);
        assertEquals("= 2", result.getText().toString());
        // lg 0 is -∞, and multiplying by 9 keeps it.
        press(activity, R.id.kb_num_ac, R.id.kb_num_lg, R.id.kb_num_0, R.id.kb_num_equal, R.id.kb_num_multiply, R.id.kb_num_9);
        assertEquals("= -∞", result.getText().toString());
        // After a division by zero, the history line keeps "1÷0=" with no result.
        press(activity, R.id.kb_num_ac, R.id.kb_num_1, R.id.kb_num_divide, R.id.kb_num_0, R.id.kb_num_equal, R.id.kb_num_add);
        assertEquals("1÷0=", ((TextView) activity.findViewById(R.id.tv_calc_history)).getText().toString());
        // √0.09 = 0.3; a second percent makes √0.0009 = 0.03.
        press(activity, R.id.kb_num_ac, R.id.kb_num_x2, R.id.kb_num_9, R.id.kb_num_percent);
        assertEquals("= 0.3", result.getText().toString());
        press(activity, R.id.kb_num_percent);
        assertEquals("= 0.03", result.getText().toString());
        // 0.0001 + 0.0002 is summed as doubles, giving 3.0000000000000003E-4, shown in exponent
        // form.
        press(activity, R.id.kb_num_ac, R.id.kb_num_1, R.id.kb_num_percent, R.id.kb_num_percent, R.id.kb_num_add,
                R.id.kb_num_2, R.id.kb_num_percent, R.id.kb_num_percent);
        assertEquals("= 3.0000000000000003E-4", result.getText().toString());
        press(activity, R.id.kb_num_ac, R.id.kb_num_deg, R.id.kb_num_sin, R.id.kb_num_5, R.id.kb_num_0, R.id.kb_num_percent);
        assertEquals("= 0.4794255386°", result.getText().toString());
    }
}
