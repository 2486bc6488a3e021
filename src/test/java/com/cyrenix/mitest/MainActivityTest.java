/*
 * Starts MainActivity under Robolectric and presses each bottom button, checking either the page
 * class in fl_container or the activity the started intent names.
 */
package com.cyrenix.mitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cyrenix.mitest.fragment.ConversionFragment;
import com.cyrenix.mitest.fragment.NewCalculateFragment;
import com.cyrenix.mitest.fragment.NewFragment;
import com.cyrenix.mitest.fragment.TaxLoanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonShowsItsPageOrStartsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a fresh start the container holds the science page before any click.
        assertTrue(shown(activity) instanceof NewFragment);

        // The list ends on science, so page 0 is shown again after being replaced.
        int[] ids = {R.id.btn_conversion, R.id.btn_tax_loan, R.id.btn_calculate, R.id.btn_science};
        Class<?>[] pages = {ConversionFragment.class, TaxLoanFragment.class, NewCalculateFragment.class, NewFragment.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // The replace is only committed, so pending transactions are run before the container
            // is read.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertEquals(pages[i], shown(activity).getClass());
        }

        activity.findViewById(R.id.btn_zoom).performClick();
        // The shadow hands out started intents one at a time, so each click's intent is read right
        // after that click.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(XiaomiActivity.class.getName(), zoom.getComponent().getClassName());
        activity.findViewById(R.id.btn_setting).performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}
