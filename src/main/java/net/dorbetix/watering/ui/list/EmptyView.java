/*
 * Shows the empty-list illustration. It inflates a layout into itself and binds three images. On
 * each visibility change it either animates the clock and drop outward from zero scale to offsets
 * set by dimensions, or snaps them back to zero so the next show replays the motion.
 */
package net.dorbetix.watering.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.dorbetix.watering.R;

public class EmptyView extends FrameLayout {
  @BindView(R.id.drop) ImageView mDrop;
  @BindView(R.id.plant) ImageView mPlant;
  @BindView(R.id.clock) ImageView mClock;

  public EmptyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.empty_view, this);
    ButterKnife.bind(this);
  }

  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);

    if (visibility == View.VISIBLE) {
      Resources r = getResources();
      mClock.animate()
          .scaleX(1).scaleY(1)
          .translationX(r.getDimension(R.dimen.empty_clock_x))
          .translationY(r.getDimension(R.dimen.empty_clock_y))
          .setStartDelay(400);
      mDrop.animate()
          .scaleX(1).scaleY(1)
          .translationX(r.getDimension(R.dimen.empty_drop_x))
          .translationY(r.getDimension(R.dimen.empty_drop_y))
          .setStartDelay(500);
    } else {
      // Resetting to zero scale and no offset is what lets the animation above grow the images out
      // again the next time the view becomes visible; mPlant is never moved.
      mClock.setScaleX(0); mClock.setScaleY(0);
      mClock.setTranslationX(0); mClock.setTranslationY(0);
      mDrop.setScaleX(0); mDrop.setScaleY(0);
      mDrop.setTranslationX(0); mDrop.setTranslationY(0);
    }
  }
}
