/*
 * Connects a PlantAdapter.ViewHolder's widget fields to the views in its item layout and releases
 * them again. The constructor looks up each view by id in source and stores it on the holder.
 * unbind drops the target and every field, so the holder stops referring to those views.
 */
package net.dorbetix.watering.ui.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dorbetix.watering.R;

public class PlantAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlantAdapter.ViewHolder target;

  public PlantAdapter$ViewHolder_ViewBinding(PlantAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, and the
    // quoted field name goes into that message.
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    target.icon = Utils.findRequiredViewAsType(source, android.support.compat.R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.water = Utils.findRequiredViewAsType(source, R.id.water, "field 'water'", ProgressView.class);
    target.waterRemaining = Utils.findRequiredViewAsType(source, R.id.waterRemaining, "field 'waterRemaining'", TextView.class);
    target.fertilizerRemaining = Utils.findRequiredViewAsType(source, R.id.fertilizerRemaining, "field 'fertilizerRemaining'", TextView.class);
    target.dummy = Utils.findRequiredViewAsType(source, R.id.dummy, "field 'dummy'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlantAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.icon = null;
    target.name = null;
    target.water = null;
    target.waterRemaining = null;
    target.fertilizerRemaining = null;
    target.dummy = null;
  }
}
