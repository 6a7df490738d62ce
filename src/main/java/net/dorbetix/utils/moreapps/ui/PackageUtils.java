/*
 * Static helpers for the package manager and the activity system. One reports whether a package is
 * installed by asking for its package info, treating NameNotFoundException as absent. One launches
 * a package's own entry activity. One opens a url with ACTION_VIEW and ignores
 * ActivityNotFoundException. Both starters add FLAG_ACTIVITY_NEW_TASK so that a context that is
 * not an activity can use them.
 */
package net.dorbetix.utils.moreapps.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startApp(Context context, String packageName) {
        // getLaunchIntentForPackage gives null for a package that is missing or has no launcher
        // activity, and then nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the url in whatever handles it, e.g. the store for a market:// url.
     */
    public static void startUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
