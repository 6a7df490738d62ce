/*
 * Wires ListActivity to its layout. It finds each bound view by id, failing when one is missing or
 * has the wrong type, stores it in the activity's fields and attaches debouncing click listeners
 * that forward to addClick, waterClick, fertilizerClick and arcClick. It keeps the clickable views
 * itself so that unbind() can detach their listeners after clearing the activity's fields.
 */
package net.dorbetix.watering.ui.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dorbetix.watering.R;
import net.dorbetix.watering.ui.common.ArrowView;

public class ListActivity_ViewBinding implements Unbinder {
  private ListActivity target;

  private View addView;
  private View waterView;
  private View fertilizerView;
  private View arcView;

  @UiThread
  public ListActivity_ViewBinding(ListActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogo'", ImageView.class);
    target.mPlants = Utils.findRequiredViewAsType(source, R.id.plants, "field 'mPlants'", RecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mEmpty'", EmptyView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrow'", ArrowView.class);
    // findRequiredView followed by castView keeps one view as both the field and the click target;
    // the message names both, so a missing id reports which field and method needed it.
    view = Utils.findRequiredView(source, R.id.add, "field 'mFabAdd' and method 'addClick'");
    target.mFabAdd = Utils.castView(view, R.id.add, "field 'mFabAdd'", FloatingActionButton.class);
    addView = view;
    // The debouncing listener drops taps that arrive before the previous click has been fully
    // handled, so a quick double tap does not run the handler twice and flip the mode straight
    // back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.water, "field 'mFabWater' and method 'waterClick'");
    target.mFabWater = Utils.castView(view, R.id.water, "field 'mFabWater'", FloatingActionButton.class);
    waterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.waterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fertilizer, "field 'mFabFertilizer' and method 'fertilizerClick'");
    target.mFabFertilizer = Utils.castView(view, R.id.fertilizer, "field 'mFabFertilizer'", FloatingActionButton.class);
    fertilizerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fertilizerClick();
      }
    });
    // The arc has no field, only a listener, so taps on it go to the empty arcClick and stop
    // there.
    view = Utils.findRequiredView(source, R.id.arc, "method 'arcClick'");
    arcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.arcClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListActivity target = this.target;
    // A second unbind() call throws, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mLogo = null;
    target.mPlants = null;
    target.mEmpty = null;
    target.mArrow = null;
    target.mFabAdd = null;
    target.mFabWater = null;
    target.mFabFertilizer = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the activity.
    addView.setOnClickListener(null);
    addView = null;
    waterView.setOnClickListener(null);
    waterView = null;
    fertilizerView.setOnClickListener(null);
    fertilizerView = null;
    arcView.setOnClickListener(null);
    arcView = null;
  }
}
