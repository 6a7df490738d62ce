/*
 * Sets up Injection with the application once per process, before any activity is created.
 */
package net.dorbetix.watering.ui.common;

import android.app.Application;

import net.dorbetix.watering.di.Injection;

public class WateringApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Injection.init(this);
    }
}
