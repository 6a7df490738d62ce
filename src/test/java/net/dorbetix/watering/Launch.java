/*
 * Drives the app from its launcher intent through MainActivity to the list screen it starts. It
 * waits until the list either has rows or shows its empty view, then prints a text picture of the
 * screen: the title, one line per plant with its name and remaining water and fertilizer text, the
 * buttons that apply and the settings menu entry.
 */
package net.dorbetix.watering;

import static net.dorbetix.watering.TestUtils.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.dorbetix.watering.ui.list.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the launcher does and prints what the list screen shows; run
 * with `mvn -q test -Dtest=Launch` (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // Built from the package manager, so MainActivity gets the same intent a home-screen tap
        // would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The intent MainActivity started is taken from its shadow and used to build the list
        // screen, because Robolectric does not launch it by itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, next).setup().get();
        RecyclerView plants = list.findViewById(R.id.plants);
        waitFor(() -> plants.getAdapter().getItemCount() > 0
                || list.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // findViewHolderForAdapterPosition gives holders only for laid-out rows, so the list is
        // laid out before any row is read.
        TestUtils.layout(plants);

        StringBuilder screen = new StringBuilder("== " + list.getString(R.string.app_name) + " ==\n");
        if (plants.getAdapter().getItemCount() == 0) {
            screen.append("No plants yet: the empty view and the arrow to the add button show.\n");
        }
        for (int i = 0; i < plants.getAdapter().getItemCount(); i++) {
            View row = plants.findViewHolderForAdapterPosition(i).itemView;
            screen.append("- ").append(text(row, R.id.name)).append(" | water: ")
                    .append(text(row, R.id.waterRemaining)).append(" | fertilizer: ")
                    .append(text(row, R.id.fertilizerRemaining)).append('\n');
        }
        // Water and fertilizer buttons are listed only when there is at least one plant.
        screen.append("Buttons: add").append(plants.getAdapter().getItemCount() > 0 ? ", water, fertilizer" : "")
                .append("; menu: ").append(list.getString(R.string.settings));
        System.out.println(screen);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field prints as a dash, so every row keeps the same three-field format.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }
}
