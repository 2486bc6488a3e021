/*
 * Drives the page shown at start through MainActivity's views. start stores the key-sound setting,
 * waits until VoiceUtils is bound to the new activity and holds its 17 sounds, and then the tests
 * press keys and read the input, result and history views. Sound checks go through Robolectric's
 * ShadowSoundPool, which records played resources: the fragment's mSoundPool for key clicks and
 * VoiceUtils' soundPool for the spoken result.
 */
package com.cyrenix.mitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrenix.mitest.sound.VoiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewFragmentTest {

    private MainActivity start(boolean sound) throws InterruptedException {
        // commit writes synchronously, so the setting is stored before setup() builds the page
        // that reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("sound", Context.MODE_PRIVATE)
                .edit().putBoolean("states", sound).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the voice set-up runs on a thread of its own, as in the app
        VoiceUtils voice = VoiceUtils.getInstance();
        // Comparing the context with this very activity makes sure the set-up done for it, not for
        // an activity of an earlier test, has finished.
        waitFor(() -> ReflectionHelpers.getField(voice, "context") == activity
                && ((Map<?, ?>) ReflectionHelpers.getField(voice, "soundIDMap")).size() == 17);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 tries of 50 ms, about 5 s; it returns without failing when the condition
        // never holds, leaving the following asserts to fail.
        for (int i = 0; i < 100 && !holds(condition); i++) {
            Thread.sleep(50);
        }
    }

    // the voice thread may be adding to the list of played sounds while it is read
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (java.util.ConcurrentModificationException e) {
            // Returning false makes waitFor simply try again after its next sleep.
            return false;
        }
    }

    /**
     * The pool is read from VoiceUtils anew on each call.
     */
    private static ShadowSoundPool voice() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(VoiceUtils.getInstance(), "soundPool"));
    }

    private static void press(MainActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typedExpressionGivesItsResultAndThenAHistoryLine() throws Exception {
        MainActivity activity = start(true);
        // Multiplication goes first: 1 + 2×3 = 7.
        press(activity, R.id.kb_num_1, R.id.kb_num_add, R.id.kb_num_2, R.id.kb_num_multiply, R.id.kb_num_3, R.id.kb_num_equal);
        assertEquals("= 7", text(activity, R.id.tv_calc_result));
        // A digit typed after a result starts a new input and moves the finished expression, with
        // its result, into the history line.
        press(activity, R.id.kb_num_4);
        assertEquals("1＋2×3=7", text(activity, R.id.tv_calc_history));
        assertEquals("4", text(activity, R.id.tv_calc_input));
        // a division by zero leaves no result behind for the history
        press(activity, R.id.kb_num_divide, R.id.kb_num_0, R.id.kb_num_equal, R.id.kb_num_5);
        // The history line ends at "=" with no number after it.
        assertEquals("4÷0=", text(activity, R.id.tv_calc_history));
    }

    @Test
    public void deletingAPercentsExponentAndPercentAfterAResultLeaveANumber() throws Exception {
        MainActivity activity = start(false);
        // Two percent keys then one delete leave the number as "1.0".
        press(activity, R.id.kb_num_1, R.id.kb_num_percent, R.id.kb_num_percent, R.id.kb_num_del);
        assertEquals("1.0", text(activity, R.id.tv_calc_input));
        // A percent right after a result gives an input of "0" while the history keeps "50=50".
        press(activity, R.id.kb_num_ac, R.id.kb_num_5, R.id.kb_num_0, R.id.kb_num_equal, R.id.kb_num_percent);
        assertEquals("0", text(activity, R.id.tv_calc_input));
        assertEquals("50=50", text(activity, R.id.tv_calc_history));
        // what stands before the number stays
        press(activity, R.id.kb_num_ac, R.id.kb_num_x2, R.id.kb_num_9, R.id.kb_num_percent);
        // 9 divided by 100 is 0.09, and the root key's sign before it is kept.
        assertEquals("√0.09", text(activity, R.id.tv_calc_input));
        // In degree mode, 50 becomes 0.5 inside the still open "sin(".
        press(activity, R.id.kb_num_ac, R.id.kb_num_deg, R.id.kb_num_sin, R.id.kb_num_5, R.id.kb_num_0, R.id.kb_num_percent);
        assertEquals("sin(0.5", text(activity, R.id.tv_calc_input));
    }

    @Test
    public void withSoundOnKeysSoundAndTheResultIsReadOut() throws Exception {
        MainActivity activity = start(true);
        press(activity, R.id.kb_num_1, R.id.kb_num_2, R.id.kb_num_equal);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Key clicks play on the fragment's own pool: one for 1, two for 2.
        SoundPool keys = ReflectionHelpers.getField(fragment, "mSoundPool");
        assertTrue(shadowOf(keys).wasResourcePlayed(R.raw.one));
        assertTrue(shadowOf(keys).wasResourcePlayed(R.raw.two));
        // 12 is read as 十二元
        waitFor(() -> voice().wasResourcePlayed(R.raw.two));
        // 12 is spoken as ten then two, so "one" must never be played.
        assertTrue(voice().wasResourcePlayed(R.raw.equal));
        assertTrue(voice().wasResourcePlayed(R.raw.ten));
        assertTrue(voice().wasResourcePlayed(R.raw.two));
        assertFalse(voice().wasResourcePlayed(R.raw.one));
        // ten million is read as 一千万元
        press(activity, R.id.kb_num_1, R.id.kb_num_0, R.id.kb_num_0, R.id.kb_num_0, R.id.kb_num_0,
                R.id.kb_num_0, R.id.kb_num_0, R.id.kb_num_0, R.id.kb_num_equal);
        // 10 000 000 = 1000 × 10 000, so both the thousand and the ten-thousand sound are
        // expected.
        waitFor(() -> voice().wasResourcePlayed(R.raw.tenthousand));
        assertTrue(voice().wasResourcePlayed(R.raw.thousand));
        assertTrue(voice().wasResourcePlayed(R.raw.tenthousand));
    }

    @Test
    public void withSoundOffNothingIsPlayed() throws Exception {
        // With the setting off, the fragment never creates its key pool.
        MainActivity activity = start(false);
        press(activity, R.id.kb_num_1, R.id.kb_num_2, R.id.kb_num_equal);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals(null, ReflectionHelpers.getField(fragment, "mSoundPool"));
        // Nothing can be waited for here, so a fixed second gives the voice thread time to play
        // anything it would.
        Thread.sleep(1000);
        assertFalse(voice().wasResourcePlayed(R.raw.equal));
        assertFalse(voice().wasResourcePlayed(R.raw.two));
    }
}
