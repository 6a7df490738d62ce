/*
 * Offers a choice of reminder type, water or fertilizer, each shown with its icon, and reports the
 * picked index to the host. onAttach casts the host context to Listener, so the host must
 * implement it. The index follows the same numbering as the ViewModel and adapter, where type 1
 * means fertilizing.
 */
package net.dorbetix.watering.ui.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.dorbetix.watering.R;

public class ReminderDialogFragment extends DialogFragment {

    private Listener mListener;

    public static ReminderDialogFragment newInstance() {
        return new ReminderDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (Listener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // types and icons are parallel arrays: position 0 is water with ic_water, and position 1
        // is fertilizer with ic_fertilizer.
        String[] types = { getString(R.string.reminder_water), getString(R.string.reminder_fertilizer) };
        int[] icons = { R.drawable.ic_water, R.drawable.ic_fertilizer };
        ArrayAdapter<String> adapter = new IconArrayAdapter(getActivity(), types, icons);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, (dialog, which) -> {
            if (mListener != null) {
                // which is passed on unchanged as the type, so 0 means water and 1 means
                // fertilizing.
                mListener.onReminderTypeSet(which);
            }
        });
        return builder.create();
    }

    public interface Listener {
        void onReminderTypeSet(int type);
    }

    /**
     * It is an inner, non-static class, so it needs the enclosing fragment instance. mIcons must
     * have an entry for every position of objects, since getView indexes it by position.
     */
    private class IconArrayAdapter extends ArrayAdapter<String> {

        private int[] mIcons;

        public IconArrayAdapter(Context context, String[] objects, int[] icons) {
            super(context, android.R.layout.simple_list_item_1, objects);
            mIcons = icons;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Lets ArrayAdapter inflate or reuse simple_list_item_1 and set its text. It then adds
            // the icon at the text's start with a 5dp gap, converted to pixels for the current
            // screen density.
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, AppCompatResources.getDrawable(getContext(), mIcons[position]), null, null, null);
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }
}
