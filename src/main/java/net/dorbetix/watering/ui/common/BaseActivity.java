package net.dorbetix.watering.ui.common;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens; the list and edit screens set their own Toolbar as the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
