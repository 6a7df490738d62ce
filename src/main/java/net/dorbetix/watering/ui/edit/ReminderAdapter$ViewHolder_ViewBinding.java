/*
 * Finds a reminder row's days, hour and remove views in the item view and assigns them to the
 * ViewHolder; unbind clears them again.
 */
package net.dorbetix.watering.ui.edit;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dorbetix.watering.R;

public class ReminderAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ReminderAdapter.ViewHolder target;

    public ReminderAdapter$ViewHolder_ViewBinding(ReminderAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails, with the quoted field description in the error, if the item view
        // lacks the id or the view has another type.
        target.days = Utils.findRequiredViewAsType(source, R.id.days, "field 'days'", TextView.class);
        target.hour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'hour'", TextView.class);
        target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", ImageButton.class);
    }

    @Override
    public void unbind() {
        // A second unbind call finds target null and throws.
        ReminderAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.days = null;
        target.hour = null;
        target.remove = null;
    }
}
