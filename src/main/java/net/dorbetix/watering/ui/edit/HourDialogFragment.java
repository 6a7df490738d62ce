/*
 * Shows a list dialog of hours and reports the chosen hour to the host. The host must implement
 * Listener, because onAttach casts the context to it.
 */
package net.dorbetix.watering.ui.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.dorbetix.watering.Utils;

public class HourDialogFragment extends DialogFragment {

    private Listener mListener;

    public static HourDialogFragment newInstance() {
        return new HourDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The 18 entries cover hours 6 through 23: index 0 shows 6 and index 17 shows 23.
        String[] hours = new String[18];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = Utils.formatHour(getActivity(), i + 6); // First notification at 6:00
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(hours, (dialog, which) -> {
            if (mListener != null) {
                // which is the list index, so adding 6 undoes the offset; picking the fifth entry
                // (which 4) reports hour 10.
                mListener.onHourSet(which + 6); // First notification at 6:00
            }
        });
        return builder.create();
    }


    public interface Listener {
        void onHourSet(int hour);
    }
}
