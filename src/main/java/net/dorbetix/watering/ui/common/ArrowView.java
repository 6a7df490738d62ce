/*
 * An image view that always draws the arrow drawable and is switched on and off by show and hide;
 * hide uses GONE, so a hidden arrow takes no layout space.
 */
package net.dorbetix.watering.ui.common;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import net.dorbetix.watering.R;

/**
 * Tutorial arrow pointing at the control to use next.
 */
public class ArrowView extends AppCompatImageView {

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.arrow);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
