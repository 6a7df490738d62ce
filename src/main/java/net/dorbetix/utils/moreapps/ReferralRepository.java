/*
 * Fetches a list of promoted apps and caches it on disk for a day. getReferralsSync downloads an
 * icon strip and a JSON array into the cache directory, cuts the strip into numbered square PNGs,
 * stamps the download time in SharedPreferences, then parses the JSON, pairing the i-th entry with
 * icon i.png. getReferrals runs the same work on a new thread and posts the outcome back through a
 * Handler. Any parse or I/O failure deletes the cached files so the next call downloads again.
 */
package net.dorbetix.utils.moreapps;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralRepository {

    /**
     * Receives either an error with a null list, or a null error with the parsed list, on the
     * thread that called getReferrals.
     */
    public interface Listener {
        void onComplete(Throwable error, List<Referral> referrals);
    }

    /**
     * dataUrl points at the JSON array and imageUrl at the icon strip; packageName goes into the
     * referrer of store links built for entries that lack their own url.
     */
    public static class Config {
        public String dataUrl;
        public String imageUrl;
        public String packageName;

        public Config(String dataUrl, String imageUrl, String packageName) {
            this.dataUrl = dataUrl;
            this.imageUrl = imageUrl;
            this.packageName = packageName;
        }
    }

    private final SharedPreferences mPreferences;
    private final File mCacheDir;
    private final Config mConfig;

    public ReferralRepository(SharedPreferences preferences, File cacheDir, Config referralsConfig) {
        mPreferences = preferences;
        mCacheDir = cacheDir;
        mConfig = referralsConfig;
    }

    /**
     * Downloads only on a cache miss, fetching the strip before the JSON and stamping the time
     * only after both steps succeed, so a half-finished refresh is never marked fresh. A hit still
     * re-parses from disk on each call. On failure the cache files are removed before the
     * exception is rethrown, and because the JSON file is gone the next isCacheHit returns false.
     */
    public List<Referral> getReferralsSync() throws IOException, JSONException {
        try {
            if (!isCacheHit()) {
                downloadFile(mConfig.imageUrl, "moreapps.png");
                splitBitmaps();
                downloadFile(mConfig.dataUrl, "moreapps.json");
                refreshCache();
            }
            return parseData();
        } catch (JSONException | IOException updateError) {
            clearCache();
            throw updateError;
        }
    }

    public void getReferrals(Listener listener) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, usually the main thread; both callbacks are posted there.
        Handler uiHandler = new Handler();
        new Thread(() -> {
            try {
                List<Referral> referrals = getReferralsSync();
                if (listener != null) uiHandler.post(() -> listener.onComplete(null, referrals));
            } catch (Exception e) {
                // Catching Exception also delivers unchecked errors to the listener instead of
                // ending the worker thread with them uncaught.
                if (listener != null) uiHandler.post(() -> listener.onComplete(e, null));
            }
        }).start();
    }

    /**
     * Streams the response body into a cache file in 4096-byte chunks with 10-second connect and
     * read timeouts. An HTTP error status makes getInputStream throw IOException; the connection
     * is closed in every case.
     */
    private void downloadFile(String url, String fileName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Bypasses the HTTP cache so an expired local copy is replaced by the server's current
        // file.
        connection.setUseCaches(false);

        File file = new File(mCacheDir, fileName);
        try (InputStream in = new BufferedInputStream(connection.getInputStream());
             OutputStream out = new FileOutputStream(file)) {
            byte data[] = new byte[4096];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
            out.flush();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the cached JSON array and turns each element into a Referral, passing its position so
     * parseApp loads the matching icon file.
     */
    private List<Referral> parseData() throws IOException, JSONException {
        List<Referral> cards = new ArrayList<>();
        File jsonFile = new File(mCacheDir, "moreapps.json");
        FileInputStream fis = new FileInputStream(jsonFile);
        // Buffer is sized from available(), which for a local file is its full length; an empty
        // file reads nothing and fails to parse.
        byte[] buffer = new byte[fis.available()];
        //noinspection StatementWithEmptyBody
        while (fis.read(buffer) > 0) ;
        fis.close();
        String json = new String(buffer, "UTF-8");
        JSONArray apps = new JSONArray(json);
        for (int i = 0; i < apps.length(); i++) {
            cards.add(parseApp(apps.getJSONObject(i), i));
        }
        return cards;
    }

    /**
     * id is required (getString throws if it is absent) while url is optional. The icon comes from
     * index.png written by splitBitmaps; a missing file throws FileNotFoundException, which
     * triggers the cache clear in getReferralsSync, and undecodable data leaves icon null.
     */
    private Referral parseApp(JSONObject jsonObject, int index) throws IOException, JSONException {
        Referral referral = new Referral();
        referral.id = jsonObject.getString("id");
        referral.url = jsonObject.optString("url");
        referral.title = getLocaleString(jsonObject, "titles");
        referral.description = getLocaleString(jsonObject, "descriptions");
        try (InputStream icon = new FileInputStream(new File(mCacheDir, index + ".png"))) {
            referral.icon = BitmapFactory.decodeStream(icon);
        }
        if (TextUtils.isEmpty(referral.url)) {
            referral.url = getMarketUrl(referral.id);
            try {
                referral.url += "&referrer=" +
                        "utm_source" + "%3D" + mConfig.packageName + "%26" +
                        "utm_medium" + "%3D" + "app" + "%26" +
                        "utm_campaign" + "%3D" + "moreapps";
            } catch (Exception ignored) {
            }
        }
        return referral;
    }

    private static String getMarketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    /**
     * Picks a localized string from the object named name, trying language-rREGION, then language,
     * then en; for a French-Canadian locale that is fr-rCA, fr, en in turn. Returns null if the
     * object is absent, and an empty string if no key matches, because optString yields empty for
     * missing keys.
     */
    private String getLocaleString(JSONObject json, String name) {
        final Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        final String region = locale.getCountry();
        String translation = null;
        final JSONObject translations = json.optJSONObject(name);
        if (translations != null) {
            translation = translations.optString(language + "-r" + region);
            if (TextUtils.isEmpty(translation)) translation = translations.optString(language);
            if (TextUtils.isEmpty(translation)) translation = translations.optString("en");
        }
        return translation;
    }

    // The downloaded image is a horizontal strip of square icons, one per app.
    private void splitBitmaps() throws IOException {
        Bitmap source;
        try (InputStream strip = new FileInputStream(new File(mCacheDir, "moreapps.png"))) {
            source = BitmapFactory.decodeStream(strip);
        }
        if (source == null) throw new IOException("The icon strip is not an image");
        int height = source.getHeight();
        int width = source.getWidth();
        // Integer division counts whole squares: a 384x128 strip yields 3 icons cut at x = 0, 128
        // and 256, and leftover columns narrower than the height are dropped.
        int count = width / height;
        for (int i = 0; i < count; i++) {
            Bitmap part = Bitmap.createBitmap(source, i * height, 0, height, height);
            saveBitmap(part, i);
        }
    }

    /**
     * Writes the icon as lossless PNG to index.png, the name parseApp reads back; the quality
     * argument has no effect on PNG.
     */
    private void saveBitmap(Bitmap bitmap, int index) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(mCacheDir, index + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } finally {
            if (outputStream != null) outputStream.close();
        }
    }

    /**
     * Fresh means the JSON file exists and was stamped within the last INTERVAL_DAY, which is 24
     * hours in milliseconds. A missing stamp reads as 0, so it counts as stale.
     */
    private boolean isCacheHit() {
        if (!new File(mCacheDir, "moreapps.json").exists()) return false;
        long lastCacheTime = mPreferences.getLong("referral_cache_last_time", 0);
        return System.currentTimeMillis() <= lastCacheTime + AlarmManager.INTERVAL_DAY;
    }

    private void refreshCache() {
        mPreferences
                .edit()
                .putLong("referral_cache_last_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Deletes the JSON, the strip and the icon files 0.png to 3.png; delete results are ignored,
     * so absent files are skipped silently.
     */
    private void clearCache() {
        new File(mCacheDir, "moreapps.json").delete();
        new File(mCacheDir, "moreapps.png").delete();
        new File(mCacheDir, "0.png").delete();
        new File(mCacheDir, "1.png").delete();
        new File(mCacheDir, "2.png").delete();
        new File(mCacheDir, "3.png").delete();
    }
}
