/*
 * Runs a timed "do you like this app, then please rate it" dialog sequence and keeps the user's
 * answers in SharedPreferences. start compares the stored state with the first-launch time and, if
 * a prompt is due, posts the first dialog one second later on a Handler. Each button callback
 * saves a flag, notifies the optional Listener, and may chain a follow-up dialog or open the store
 * page. Three preference keys hold all the state: liked, rated, and the time of the last postpone.
 * The host must call stop before its window goes away.
 */
package net.dorbetix.utils.rate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class RatePrompt {
    /**
     * All timeouts are in milliseconds. appIcon and appName are resource ids that are handed
     * straight to AlertDialog.Builder.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Config {
        public int appIcon = 0;
        public int appName = 0;
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, so the first prompt waits one day after the
         * recorded first launch.
         */
        public int timeoutFromLaunch = 24 * 60 * 60 * 1000;
        /**
         * 8 days is 691,200,000 ms, which is still below Integer.MAX_VALUE (2,147,483,647), so
         * this int product does not overflow. A timeout of roughly 25 days or more would overflow.
         */
        public int timeoutFromPostpone = 8 * 24 * 60 * 60 * 1000;

        /**
         * openMarket appends the app's package name to this prefix to build the store URI.
         */
        public String marketPrefix = "market://details?id=";

        public Config setAppIcon(int appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public Config setAppName(int appName) {
            this.appName = appName;
            return this;
        }
    }

    /**
     * The Context is requested again for each dialog and for the store launch, so it must be able
     * to show a window at that moment.
     */
    @SuppressWarnings("WeakerAccess")
    public interface ContextProvider {
        Context getContext();
    }

    /**
     * Each callback runs after its preference flag has been saved and before any follow-up dialog
     * is posted.
     */
    @SuppressWarnings("WeakerAccess")
    public interface Listener {
        void onLikeAppYes();
        void onLikeAppNo();
        void onRateYes();
        void onRateNo();
        void onRateNever();
    }

    private static final String PREFERENCES_LIKED = "pref_key_liked";
    private static final String PREFERENCES_RATED = "pref_key_rated";
    private static final String PREFERENCES_RATE_POSTPONED = "pref_key_rate_postponed";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs RatePrompt. That
     * thread needs a Looper, and every delayed dialog runs on it.
     */
    private final Handler mHandler = new Handler();

    private final ContextProvider mContextProvider;
    private final SharedPreferences mPreferences;
    private final Config mConfig;

    /**
     * May stay null. Every callback checks for null before notifying.
     */
    private Listener mListener;

    public RatePrompt(ContextProvider contextProvider, SharedPreferences preferences, Config config) {
        mContextProvider = contextProvider;
        mPreferences = preferences;
        mConfig = config;
    }

    @SuppressWarnings("unused")
    public static RatePrompt fromContext(final Context context) {
        // Uses the default shared preferences and a default Config, so both the icon and title ids
        // are 0.
        return new RatePrompt(() -> context,
                PreferenceManager.getDefaultSharedPreferences(context),
                new Config()
        );
    }

    @SuppressWarnings("unused")
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * firstLaunch is in epoch milliseconds. A value of 0 means no first launch was recorded, so
     * only the postponed branch of shouldShowLikeDialog can fire.
     */
    public void start(long firstLaunch) {
        if (shouldShowLikeDialog(firstLaunch)) {
            mHandler.postDelayed(mShowLikeDialog, 1000);
        }
    }

    /**
     * Call when the host goes away so a pending prompt or follow-up dialog does not try to show on
     * a dead window.
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("all")
    public boolean isLiked() {
        return mPreferences.getBoolean(PREFERENCES_LIKED, false);
    }

    @SuppressWarnings("all")
    public void setLiked() {
        mPreferences.edit().putBoolean(PREFERENCES_LIKED, true).apply();
    }

    @SuppressWarnings("all")
    public boolean isRated() {
        return mPreferences.getBoolean(PREFERENCES_RATED, false);
    }

    @SuppressWarnings("all")
    public void setRated() {
        mPreferences.edit().putBoolean(PREFERENCES_RATED, true).apply();
    }

    @SuppressWarnings("WeakerAccess")
    public long getRatePostponed() {
        // A value of 0 means the user has never postponed.
        return mPreferences.getLong(PREFERENCES_RATE_POSTPONED, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public void setRatePostponed() {
        // Stores the current time, which restarts the timeoutFromPostpone wait.
        mPreferences.edit().putLong(PREFERENCES_RATE_POSTPONED, System.currentTimeMillis()).apply();
    }

    private boolean shouldShowLikeDialog(long firstLaunch) {
        long lastPostponed = getRatePostponed();
        long current = System.currentTimeMillis();
        // Worked example: with firstLaunch = T and no postpone, the prompt is due once now > T +
        // 86,400,000. After "no" at time P, the first branch is blocked because lastPostponed !=
        // 0, and the prompt is due once now > P + 691,200,000. A saved rated flag stops it for
        // good.
        return !isRated() && (
                        (                // First display
                                firstLaunch != 0 &&
                                        firstLaunch + mConfig.timeoutFromLaunch < current &&
                                        lastPostponed == 0)
                                ||
                                (                // Postponed display
                                        lastPostponed != 0 &&
                                                lastPostponed + mConfig.timeoutFromPostpone < current)
                        );
    }

    /**
     * Someone who already said they like the app, for example after postponing, goes straight to
     * the rate dialog and skips the like question.
     */
    private Runnable mShowLikeDialog = () -> {
        if (isLiked()) {
            showRateDialog();
        } else {
            showLikeDialog();
        }
    };

    private void showLikeDialog() {
        // The dialog is not cancelable, so the user must press a button, and every button saves at
        // least one preference.
        new AlertDialog.Builder(mContextProvider.getContext())
                .setIcon(mConfig.appIcon)
                .setTitle(mConfig.appName)
                .setMessage(R.string.rate_prompt_like)
                .setPositiveButton(R.string.rate_prompt_yes, (dialog, which) -> onLikeYes())
                .setNegativeButton(R.string.rate_prompt_no, (dialog, which) -> onLikeNo())
                .setCancelable(false)
                .show();
    }

    private void showRateDialog() {
        new AlertDialog.Builder(mContextProvider.getContext())
                .setIcon(mConfig.appIcon)
                .setTitle(mConfig.appName)
                .setMessage(R.string.rate_prompt_store)
                .setPositiveButton(R.string.rate_prompt_yes, (dialog, which) -> onRateYes())
                .setNeutralButton(R.string.rate_prompt_no, (dialog, which) -> onRateNo())
                .setNegativeButton(R.string.rate_prompt_never, (dialog, which) -> onRateNever())
                .setCancelable(false)
                .show();
    }

    private void showThanksDialog() {
        new AlertDialog.Builder(mContextProvider.getContext())
                .setMessage(R.string.rate_prompt_thanks)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void onLikeYes() {
        setLiked();
        if (mListener != null) {
            mListener.onLikeAppYes();
        }
        // This is posted on the same Handler, so stop() also cancels the pending rate dialog
        // during the 500 ms gap.
        mHandler.postDelayed(this::showRateDialog, 500);
    }

    private void onLikeNo() {
        setLiked();
        // Saying "no" also sets the rated flag, so shouldShowLikeDialog returns false from then on
        // and the prompt never comes back.
        setRated();
        if (mListener != null) {
            mListener.onLikeAppNo();
        }
        mHandler.postDelayed(this::showThanksDialog, 500);
    }

    private void onRateYes() {
        setRated();
        if (mListener != null) {
            mListener.onRateYes();
        }
        openMarket();
    }

    private void onRateNo() {
        // Only the timestamp is written. The liked flag stays set, so the next prompt after the
        // wait is the rate dialog.
        setRatePostponed();
        if (mListener != null) {
            mListener.onRateNo();
        }
    }

    private void onRateNever() {
        // The rated flag is the only thing that permanently stops the prompt. "Never" sets it
        // without opening the store.
        setRated();
        if (mListener != null) {
            mListener.onRateNever();
        }
    }

    @SuppressWarnings("all")
    private void openMarket() {
        Context context = mContextProvider.getContext();
        try {
            Uri uri = Uri.parse(mConfig.marketPrefix + context.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity work from a non-Activity Context. NO_HISTORY keeps the
            // store screen off the back stack once the user leaves it.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Cannot open Market application", Toast.LENGTH_SHORT).show();
        }
    }
}
