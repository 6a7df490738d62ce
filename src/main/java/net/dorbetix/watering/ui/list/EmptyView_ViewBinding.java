/*
 * Fills the three image fields of an EmptyView by id from a source view, failing when one is
 * missing or has the wrong type, and clears them again on unbind().
 */
package net.dorbetix.watering.ui.list;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dorbetix.watering.R;

public class EmptyView_ViewBinding implements Unbinder {
  private EmptyView target;

  @UiThread
  public EmptyView_ViewBinding(EmptyView target, View source) {
    this.target = target;

    target.mPlant = Utils.findRequiredViewAsType(source, R.id.plant, "field 'mPlant'", ImageView.class);
    target.mClock = Utils.findRequiredViewAsType(source, R.id.clock, "field 'mClock'", ImageView.class);
    target.mDrop = Utils.findRequiredViewAsType(source, R.id.drop, "field 'mDrop'", ImageView.class);
  }

  @Override
  public void unbind() {
    EmptyView target = this.target;
    // A second unbind() call throws, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlant = null;
    target.mClock = null;
    target.mDrop = null;
  }
}
