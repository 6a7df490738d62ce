/*
 * Covers the rating prompt on the list screen: the like question, then a store or thanks dialog,
 * and the cases where it stays silent. Each test backdates the first-launch time in the default
 * preferences, starts the app and answers dialogs by waiting for the showing alert with a given
 * message and clicking one of its buttons. assertNoPromptOnNextStart then starts the app again and
 * checks that the count of shown dialogs did not grow.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import net.dorbetix.watering.ui.list.ListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    private static final long DAY = 86400000L;

    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void reset() throws Exception {
        TestUtils.resetInjection();
    }

    @Test
    public void likeThenRateOpensTheStore() {
        firstLaunchDaysAgo(2);
        ListActivity list = TestUtils.startApp().get();
        answer(R.string.rate_prompt_like, AlertDialog.BUTTON_POSITIVE);
        answer(R.string.rate_prompt_store, AlertDialog.BUTTON_POSITIVE);

        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Saying yes twice opens the store page for the app's own package, and the prompt does not
        // return.
        assertEquals("market://details?id=net.dorbetix.watering", store.getDataString());
        assertNoPromptOnNextStart();
    }

    @Test
    public void noThanksAndLaterStopThePrompt() {
        firstLaunchDaysAgo(2);
        TestUtils.startApp();
        answer(R.string.rate_prompt_like, AlertDialog.BUTTON_NEGATIVE);
        waitForDialog(R.string.rate_prompt_thanks);
        assertNoPromptOnNextStart();

        // Clearing preferences forgets the earlier refusal so the second half can be prompted
        // again.
        mPreferences.edit().clear().commit();
        firstLaunchDaysAgo(2);
        TestUtils.startApp();
        answer(R.string.rate_prompt_like, AlertDialog.BUTTON_POSITIVE);
        answer(R.string.rate_prompt_store, AlertDialog.BUTTON_NEUTRAL);
        // Later records a postpone time greater than zero, and the next start stays silent.
        assertTrue(mPreferences.getLong("pref_key_rate_postponed", 0) > 0);
        assertNoPromptOnNextStart();
    }

    @Test
    public void nothingShowsBeforeADayOrOffline() {
        // Zero days puts first launch a minute in the future, well under a day.
        firstLaunchDaysAgo(0);
        assertNoPromptOnNextStart();

        firstLaunchDaysAgo(2);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNoPromptOnNextStart();
    }

    @Test
    public void leavingRightAfterAnAnswerShowsNoFurtherDialog() {
        firstLaunchDaysAgo(2);
        ActivityController<ListActivity> list = TestUtils.startApp();
        answer(R.string.rate_prompt_like, AlertDialog.BUTTON_POSITIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        // The screen is destroyed right after the first answer; one second of main-looper time
        // then passes and the shown-dialog count must not change, so the store question never
        // appears.
        list.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private void firstLaunchDaysAgo(int days) {
        // Sets first launch a minute short of the given days: with 2 it is 2 × 86400000 ms minus
        // 60000 ms before now; days × DAY is computed as a long.
        mPreferences.edit().putLong("pref_key_firstlaunch", Utils.now() - days * DAY + 60000).commit();
    }

    private static void assertNoPromptOnNextStart() {
        int shown = ShadowDialog.getShownDialogs().size();
        TestUtils.startApp();
        // Three seconds of main-looper time give any delayed prompt the chance to appear before
        // the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Waits for the dialog with that message and taps one of its buttons.
     */
    private static void answer(int message, int button) {
        AlertDialog dialog = waitForDialog(message);
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private static AlertDialog waitForDialog(int message) {
        // Matching the message as well as the showing state keeps an earlier dialog that is still
        // the latest from being taken.
        waitFor(() -> showing() != null && text(message).equals(message(showing())));
        return showing();
    }

    private static AlertDialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or has already been dismissed.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
