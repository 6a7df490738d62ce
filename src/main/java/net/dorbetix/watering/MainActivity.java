/*
 * Launch entry screen that records the time of the first launch, if none is stored yet, and then
 * hands off to the plant list.
 */
package net.dorbetix.watering;

import android.content.Intent;
import android.os.Bundle;

import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.repository.FirstLaunchMarker;
import net.dorbetix.watering.ui.common.BaseActivity;
import net.dorbetix.watering.ui.list.ListActivity;

public class MainActivity extends BaseActivity {

    private final FirstLaunchMarker mFirstLaunch;

    public MainActivity() {
        mFirstLaunch = Injection.provideFirstLaunchMarker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored value of 0 or less counts as unset, so the first launch time is written only
        // once and later launches keep the original time.
        if (mFirstLaunch.getFirstLaunch() <= 0) {
            mFirstLaunch.setFirstLaunch(System.currentTimeMillis());
        }
        startActivity(new Intent(this, ListActivity.class));
        // Finishing removes this screen from the back stack, so pressing Back from the list does
        // not return here.
        finish();
    }
}
