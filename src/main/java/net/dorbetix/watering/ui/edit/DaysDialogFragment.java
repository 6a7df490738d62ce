/*
 * Builds a list dialog of day counts, labelled from the days plural resource, and reports the
 * chosen count to the attached context. The listener is cast in onAttach, so a host that doesn't
 * implement it fails there with a ClassCastException.
 */
package net.dorbetix.watering.ui.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.dorbetix.watering.R;

/**
 * Picks a reminder's interval in days. The host context must implement Listener.
 */
public class DaysDialogFragment extends DialogFragment {

    /**
     * The dialog offers exactly this many entries, 1 to 60 days.
     */
    private static final int MAX_DAYS = 60;

    private Listener mListener;

    public static DaysDialogFragment newInstance() {
        return new DaysDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Position 0 is one day.
        String[] days = new String[MAX_DAYS];
        for (int i = 0; i < days.length; i++) {
            // The count is both the plural quantity and the format argument, e.g. i = 0 gives the
            // one-form with 1.
            days[i] = getResources().getQuantityString(R.plurals.days, i + 1, i + 1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(days, (dialog, which) -> {
            if (mListener != null) {
                // which is zero-based, so tapping position 2 reports 3 days.
                mListener.onDaysSet(which + 1);
            }
        });
        return builder.create();
    }

    public interface Listener {
        void onDaysSet(int days);
    }
}
