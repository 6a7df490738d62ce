/*
 * Tests the settings screen opened from the list screen's menu: the ringtone choice, and the list
 * of other apps loaded over HTTP. Before each test a server starts on a free local port with one
 * handler for the JSON list and one for the PNG icon strip, and both handlers count requests.
 * useServer builds a ReferralRepository against that port and installs it in Injection by
 * reflection. Tests steer the responses through mStatus and mApps, and the server is stopped after
 * each test.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.EditTest.click;
import static net.dorbetix.watering.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import net.dorbetix.utils.moreapps.Referral;
import net.dorbetix.utils.moreapps.ReferralRepository;
import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.ui.list.ListActivity;
import net.dorbetix.watering.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The referral server is stood in by one on this machine, serving a JSON array and an icon strip.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Three apps: the first has this app's own package id, the second has English and German
     * titles, and the third carries its own url.
     */
    private static final String APPS = "[{\"id\":\"net.dorbetix.watering\",\"titles\":{\"en\":\"Watering\"}},"
            + "{\"id\":\"com.example.notes\",\"titles\":{\"en\":\"Notes\",\"de\":\"Notizen\"}},"
            + "{\"id\":\"com.example.web\",\"url\":\"https://example.com/web\",\"titles\":{\"en\":\"Web\"}}]";

    private HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();
    /**
     * Volatile because the server's handler threads read these while the test thread changes them
     * between requests.
     */
    private volatile String mApps = APPS;
    private volatile int mStatus = 200;

    @Before
    public void startServer() throws IOException {
        byte[] strip = iconStrip(3);
        // Port 0 lets the system pick a free port, which useServer reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/moreapps.json", exchange -> {
            mRequests.incrementAndGet();
            respond(exchange, mStatus, mApps.getBytes(StandardCharsets.UTF_8));
        });
        mServer.createContext("/moreapps.png", exchange -> {
            mRequests.incrementAndGet();
            respond(exchange, 200, strip);
        });
        mServer.start();
    }

    @After
    public void reset() throws Exception {
        mServer.stop(0);
        TestUtils.resetInjection();
    }

    @Test
    public void settingsShowTheSoundAndServedApps() {
        useServer();
        SettingsActivity settings = openSettings();
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
        ListView list = showPreferences(settings);
        // The third referral row showing means all three served apps have loaded.
        waitFor(() -> shown(list, R.id.referral2));

        View installed = list.findViewById(R.id.referral0);
        // The entry with this app's own package counts as installed and offers Open; Notes is not
        // installed and offers Install.
        assertEquals("Watering", ((TextView) installed.findViewById(R.id.title)).getText().toString());
        assertEquals("Open", ((TextView) installed.findViewById(R.id.action)).getText().toString());
        View store = list.findViewById(R.id.referral1);
        assertEquals("Install", ((TextView) store.findViewById(R.id.action)).getText().toString());

        click(store);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link carries a URL-encoded referrer naming this package as source, app as
        // medium and moreapps as campaign.
        assertEquals("market://details?id=com.example.notes&referrer=utm_source%3Dnet.dorbetix.watering"
                + "%26utm_medium%3Dapp%26utm_campaign%3Dmoreapps", market.getDataString());
        click(list.findViewById(R.id.referral2));
        // An entry with its own url opens that url instead of the store.
        assertEquals("https://example.com/web", shadowOf(settings).getNextStartedActivity().getDataString());
        click(installed);
        // Opening the installed entry starts this app's MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenSoundIsStoredForTheNotification() {
        SettingsActivity settings = openSettings();
        PreferenceFragment fragment = showFragment(settings);
        RingtonePreference ringtone = (RingtonePreference) fragment.findPreference("pref_key_ringtone");
        // Clicking the preference starts the ringtone picker for a result, which is inspected but
        // not run.
        ringtone.performClick(fragment.getPreferenceScreen());
        Intent picker = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());

        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        // The picker's answer is fed back by hand; the picked URI must come back unchanged from
        // the settings repository.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen, Injection.provideSettingsRepository().getRingtone());
    }

    @Test
    public void failedOrShortListShowsTheError() {
        // Three failures share one error view: a 500 response, an empty body and a list of only
        // one app; in the first case the loading view is also no longer shown.
        mStatus = 500;
        useServer();
        ListView failed = showPreferences(openSettings());
        waitFor(() -> shown(failed, R.id.error));
        assertFalse(shown(failed, R.id.loading));

        mStatus = 200;
        mApps = "";
        ListView empty = showPreferences(openSettings());
        waitFor(() -> shown(empty, R.id.error));

        mApps = "[{\"id\":\"com.example.notes\"}]";
        ListView shortList = showPreferences(openSettings());
        waitFor(() -> shown(shortList, R.id.error));
        // With only one app, no referral row is shown at all.
        assertFalse(shown(shortList, R.id.referral0));
    }

    @Test
    public void referralsAreCachedForADayAndClearedAfterAFailure() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        ReferralRepository repository = useServer();
        // The first fetch makes two requests, one for the list and one for the icon strip; the
        // second call is answered from the cache without any request.
        assertEquals(3, repository.getReferralsSync().size());
        assertEquals(2, mRequests.get());
        List<Referral> cached = repository.getReferralsSync();
        assertEquals(2, mRequests.get());
        assertEquals("Notes", cached.get(1).title);

        // A day later the cache is stale; a failed refresh leaves nothing behind.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("referral_cache_last_time", Utils.now() - 2 * 86400000L).commit();
        // A 404 for the list alone is enough to make getReferralsSync throw IOException.
        mStatus = 404;
        try {
            repository.getReferralsSync();
            fail("Expected the failed fetch to throw");
        } catch (IOException expected) {
            // the server's error
        }
        assertFalse(new File(cache, "moreapps.json").exists());
        assertFalse(new File(cache, "moreapps.png").exists());

        mStatus = 200;
        assertEquals(3, repository.getReferralsSync().size());
        // Six requests: two for the first fetch, none for the cached call, and four for the failed
        // refresh and this refetch together.
        assertEquals(6, mRequests.get());
    }

    /**
     * Points Injection's referral repository at the local server.
     */
    private ReferralRepository useServer() {
        // The base URL takes the port chosen when this test's server started.
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        ReferralRepository repository = new ReferralRepository(
                android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication().getCacheDir(),
                new ReferralRepository.Config(base + "/moreapps.json", base + "/moreapps.png",
                        RuntimeEnvironment.getApplication().getPackageName()));
        // Replaces the repository field in Injection by reflection so the settings screen loads
        // from this server.
        ReflectionHelpers.setStaticField(Injection.class, "sReferralsRepository", repository);
        return repository;
    }

    /**
     * Opens settings from the list screen's menu.
     */
    private static SettingsActivity openSettings() {
        ListActivity list = TestUtils.startApp().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.settings));
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The intent the menu started is used to build the settings activity, since Robolectric
        // does not launch it.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static PreferenceFragment showFragment(SettingsActivity settings) {
        // Waits until a fragment sits in the content container before casting it.
        waitFor(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) != null);
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ListView showPreferences(SettingsActivity settings) {
        PreferenceFragment fragment = showFragment(settings);
        Preference referrals = fragment.findPreference("pref_key_referrals");
        // The referrals entry must be the moreapps ReferralsPreference; its rows live in the
        // fragment's ListView.
        assertTrue(referrals instanceof net.dorbetix.utils.moreapps.ui.ReferralsPreference);
        return fragment.getView().findViewById(android.R.id.list);
    }

    private static boolean shown(ListView list, int id) {
        // Lays the list out first so newly loaded rows exist before they are looked up.
        TestUtils.layout(list);
        View view = list.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body)
            throws IOException {
        // Sends the status and exact body length, then writes and closes the body; a length of 0,
        // as for the empty list, makes the JDK server use chunked encoding, which still ends in an
        // empty body.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Square icons side by side, as the server sends them.
     */
    private static byte[] iconStrip(int count) throws IOException {
        // 16 pixels high and 16 wide per icon; x / 16 is the icon index, so each icon's colour
        // rises by 0x202020 per step, and for example x = 20 falls in icon 1.
        BufferedImage image = new BufferedImage(16 * count, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, 0x3F51B5 + x / 16 * 0x202020);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
