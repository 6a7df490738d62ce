/*
 * Stores the first-launch time as a long in the default preferences, and it reads 0 when never
 * set. apply() writes to disk in the background, but reads see the new value at once.
 */
package net.dorbetix.watering.repository;

import android.content.SharedPreferences;

public class FirstLaunchMarker {

    private final SharedPreferences mPreferences;

    public FirstLaunchMarker(SharedPreferences preferences) {
        this.mPreferences = preferences;
    }

    public long getFirstLaunch() {
        return mPreferences.getLong("pref_key_firstlaunch", 0);
    }

    public void setFirstLaunch(long time) {
        mPreferences.edit().putLong("pref_key_firstlaunch", time).apply();
    }
}
