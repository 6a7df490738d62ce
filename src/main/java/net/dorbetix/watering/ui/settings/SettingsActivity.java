/*
 * Shows the pref_main preference screen in a fragment that fills the content view. It fills the
 * screen's referrals preference from Injection's referrals source, and an error gives an empty
 * list whatever list came with it. A tap on a referral is logged to Firebase Analytics with the
 * referral's id.
 */
package net.dorbetix.watering.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import net.dorbetix.utils.moreapps.Referral;
import net.dorbetix.utils.moreapps.ui.ReferralsPreference;
import net.dorbetix.watering.R;
import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.ui.common.BaseActivity;

/**
 * Notification sound and the "more apps" list.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager, so adding it only
        // on first creation avoids two stacked copies.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment
            implements ReferralsPreference.Listener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);

            // pref_main must declare pref_key_referrals as a ReferralsPreference, or this cast
            // fails.
            final ReferralsPreference referrals =
                    (ReferralsPreference) findPreference("pref_key_referrals");
            // The fragment receives referral taps itself through onReferralClick.
            referrals.setListener(this);
            // An empty list shows the preference's error view.
            Injection.provideReferrals().getReferrals((error, list) ->
                    referrals.setReferrals(error != null ? new ArrayList<>() : list));
        }

        @Override
        public void onReferralClick(Referral referral) {
            Bundle params = new Bundle();
            params.putString("referral", referral.id);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("referral_click", params);
        }
    }
}
