/*
 * A plain ScrollView with only the constructor that inflating it from XML needs.
 */
package net.dorbetix.watering.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The edit screen's scroll view.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
