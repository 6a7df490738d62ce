package net.dorbetix.watering;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.arch.persistence.room.RoomDatabase;
import android.view.View;

import io.reactivex.Completable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import net.dorbetix.watering.di.Injection;
import net.dorbetix.watering.ui.list.ListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does and waits for its background work.
 */
public final class TestUtils {

    /**
     * Injection keeps its objects in statics, which outlive each test's application: call after
     * each test.
     */
    public static void resetInjection() throws Exception {
        // Every static field is reset whatever its name, and a database is closed before its
        // reference is dropped.
        for (Field field : Injection.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof RoomDatabase) ((RoomDatabase) value).close();
                field.set(null, null);
            }
        }
    }

    /**
     * Runs the main looper, frames included, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time (10,000,000,000 ns).
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("Timed out waiting");
            // Advancing the looper clock by 20 ms runs delayed posts and frames. The sleep gives
            // background threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void await(Completable completable) {
        AtomicBoolean done = new AtomicBoolean();
        // Only completion sets the flag, so an error ends the wait by timeout.
        completable.subscribe(() -> done.set(true));
        waitFor(done::get);
    }

    /**
     * Starts MainActivity and the screen that it opens.
     */
    public static ActivityController<ListActivity> startApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ListActivity.class, next).setup();
    }

    /**
     * The app's database, as Injection opened it.
     */
    public static RoomDatabase database() {
        // The field is looked up by name, so renaming it in Injection fails only at run time.
        return ReflectionHelpers.getStaticField(Injection.class, "sAppDatabase");
    }

    /**
     * Rows of a table, deleted plants included.
     */
    public static int count(String table) {
        // The table name is joined into the SQL, so pass only fixed table names.
        try (Cursor cursor = database().query("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public static void layout(View view) {
        // A fixed 1080×1920 exact size gives the RecyclerView room to bind its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
