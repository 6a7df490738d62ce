/*
 * Hands out the app's shared services from static fields, building each one on first request from
 * the application context set by init. Settings, referrals and the first-launch marker share one
 * default preferences instance. The data repository wraps the Room database, the files directory,
 * the content resolver and a migrator that reads the old preferences file. View model factories
 * are new on each call, but all of them reuse the same data repository. init must run before any
 * provide method, because every path ends in provideContext.
 */
package net.dorbetix.watering.di;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.persistence.room.Room;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import net.dorbetix.utils.moreapps.ReferralRepository;
import net.dorbetix.watering.db.AppDatabase;
import net.dorbetix.watering.repository.DataRepository;
import net.dorbetix.watering.repository.FirstLaunchMarker;
import net.dorbetix.watering.repository.LegacyMigrator;
import net.dorbetix.watering.repository.SettingsRepository;
import net.dorbetix.watering.ui.common.WateringApplication;
import net.dorbetix.watering.ui.edit.EditViewModelFactory;
import net.dorbetix.watering.ui.list.ListViewModelFactory;

public final class Injection {

    private static WateringApplication sApplication;

    public static void init(WateringApplication application) {
        sApplication = application;
    }

    /**
     * Throws when init has not run yet. Every other provider reaches this method, so a call made
     * too early fails here instead of returning null.
     */
    private static Context provideContext() {
        if(sApplication != null) {
            return sApplication;
        } else {
            throw new RuntimeException("Injection not initialized");
        }
    }

    // Preferences
    private static SettingsRepository sSettingsRepository;
    /**
     * Built lazily and cached, so later calls return the same instance even if init is later
     * called with another application.
     */
    public static SettingsRepository provideSettingsRepository() {
        if(sSettingsRepository == null) {
            sSettingsRepository = new SettingsRepository(provideSharedPreferences());
        }
        return sSettingsRepository;
    }

    private static SharedPreferences sSharedPreferences;
    private static SharedPreferences provideSharedPreferences() {
        if(sSharedPreferences == null) {
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(provideContext());
        }
        return sSharedPreferences;
    }

    private static ReferralRepository sReferralsRepository;
    /**
     * Combines the default preferences, the cache directory and a config of two remote addresses
     * plus this app's package name, and is built only once.
     */
    public static ReferralRepository provideReferrals() {
        if(sReferralsRepository == null) {
            sReferralsRepository = new ReferralRepository(provideSharedPreferences(), provideCacheDir(), provideReferralConfig());
        }
        return sReferralsRepository;
    }

    private static File provideCacheDir() {
        return provideContext().getCacheDir();
    }

    /**
     * Builds a new config on each call, but it is only requested while the cached repository is
     * still null.
     */
    private static ReferralRepository.Config provideReferralConfig() {
        return new ReferralRepository.Config("http://www.appvendor.example/apps/watering/moreapps.json",
                "http://www.appvendor.example/apps/watering/moreapps.png",
                provideContext().getPackageName());
    }

    // Data
    private static DataRepository sDataRepository;
    /**
     * All four dependencies are gathered only on the first call, and the migrator built then lives
     * as long as the repository.
     */
    public static DataRepository provideDataRepository() {
        if (sDataRepository == null) {
            sDataRepository = new DataRepository(
                    provideAppDatabase(),
                    provideFilesDir(),
                    provideContentResolver(),
                    provideLegacyMigrator());
        }
        return sDataRepository;
    }

    private static AppDatabase sAppDatabase;
    private static AppDatabase provideAppDatabase() {
        if (sAppDatabase == null) {
            // The database file name is fixed, and the builder allows no main-thread queries, so
            // every DAO call must run off the main thread.
            sAppDatabase = Room.databaseBuilder(provideContext(), AppDatabase.class, "plants.db").build();
        }
        return sAppDatabase;
    }

    private static File provideFilesDir() {
        return provideContext().getFilesDir();
    }

    private static ContentResolver provideContentResolver() {
        return provideContext().getContentResolver();
    }

    private static LegacyMigrator provideLegacyMigrator() {
        return new LegacyMigrator(provideFilesDir(), provideLegacySharedPreferences());
    }

    /**
     * A private preferences file separate from the default one, read only by the legacy migrator.
     */
    private static SharedPreferences provideLegacySharedPreferences() {
        return provideContext().getSharedPreferences("waterbot_preferences", Context.MODE_PRIVATE);
    }

    public static ViewModelProvider.Factory provideEditViewModelFactory() {
        return new EditViewModelFactory(provideDataRepository());
    }


    /**
     * Gives list view models the shared data repository and the cached first-launch marker.
     */
    public static ViewModelProvider.Factory provideListViewModelFactory() {
        return new ListViewModelFactory(provideDataRepository(), provideFirstLaunchMarker());
    }

    private static FirstLaunchMarker sFirstLaunchMarker;
    public static FirstLaunchMarker provideFirstLaunchMarker() {
        if (sFirstLaunchMarker == null) {
            sFirstLaunchMarker = new FirstLaunchMarker(provideSharedPreferences());
        }
        return sFirstLaunchMarker;
    }
}
