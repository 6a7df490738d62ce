/*
 * Reads the notification ringtone URI from preferences, falling back to the system default
 * notification sound URI when the key is unset.
 */
package net.dorbetix.watering.repository;

import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

public class SettingsRepository {

    private final SharedPreferences mPreferences;

    public SettingsRepository(SharedPreferences preferences) {
        this.mPreferences = preferences;
    }

    public Uri getRingtone() {
        return Uri.parse(mPreferences.getString("pref_key_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

}
