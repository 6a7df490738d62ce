/*
 * Draws a horizontal bar: a rounded background that fills the view, and a rounded foreground whose
 * width is the progress fraction of the view. The foreground is anchored to the start edge, which
 * is the right edge in right-to-left layouts. Colors, corner radius and padding come from the
 * ProgressView style attributes. The foreground path is rebuilt whenever progress or size changes,
 * and onDraw only paints the cached shapes.
 */
package net.dorbetix.watering.ui.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import net.dorbetix.watering.R;

public class ProgressView extends View {
    /**
     * Full view bounds, empty until onSizeChanged fills them.
     */
    private final RectF mFrame = new RectF();
    private final Path mInner = new Path();
    private final Paint mBackground;
    private final Paint mForeground;
    private final int mColorBackground;
    private final int mColorDisabled;
    private float mRadius = 0f;
    private float mPadding = 0f;
    private float mProgress;
    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mBackground = new Paint();
        mBackground.setAntiAlias(true);
        mBackground.setStyle(Paint.Style.FILL);
        mForeground = new Paint();
        mForeground.setAntiAlias(true);
        mForeground.setStyle(Paint.Style.FILL);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
        try {
            mRadius = ta.getDimension(R.styleable.ProgressView_progressRadius, 0f);
            mPadding = ta.getDimension(R.styleable.ProgressView_progressPadding, 0f);
            mColorBackground = ta.getColor(R.styleable.ProgressView_progressBackgroundColor, Color.RED);
            mColorDisabled = ta.getColor(R.styleable.ProgressView_progressDisabledColor, Color.CYAN);
            mForeground.setColor(ta.getColor(R.styleable.ProgressView_progressForegroundColor, Color.BLUE));
            // Runs after both colors are read, because setEnabled picks the background color from
            // them.
            setEnabled(ta.getBoolean(R.styleable.ProgressView_progressEnabled, true));
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        mBackground.setColor(enabled ? mColorBackground : mColorDisabled);
        super.setEnabled(enabled);
    }

    /**
     * Values are clamped to the range 0 to 1, so -0.2 becomes 0 and 1.5 becomes 1.
     */
    public void setProgress(final float progress) {
        float p = progress;
        if (p < 0f)
            p = 0f;
        if (p > 1f)
            p = 1f;
        mProgress = p;
        updateInnerFrame();
        invalidate();
    }

    private void updateInnerFrame() {
        final RectF inner = new RectF();
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL)
            inner.set(mFrame.right - (mFrame.right * mProgress), 0, mFrame.right, mFrame.bottom);
        else
            inner.set(0, 0, mFrame.right * mProgress, mFrame.bottom);
        // Example: a width of 200 at progress 0.5 gives 0 to 100. A padding of 4 leaves 92 wide,
        // and a radius of 10 shrinks to 6 to match the inset.
        inner.inset(mPadding, mPadding);
        float radius = mRadius - mPadding;
        mInner.reset();
        // With 92 > 12, all corners are rounded. A bar no wider than the radius stays an empty
        // path, so nothing is drawn.
        if (inner.width() > radius * 2) {
            mInner.addRoundRect(inner, radius, radius, Path.Direction.CW);
        } else if (inner.width() > radius) {
            // too narrow for both ends, round only the leading side
            final float[] radii = new float[8];
            // radii holds x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. Left-to-right layouts fill the two left corners, and right-to-left layouts
            // fill the two right ones.
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                radii[5] = radii[4] = radius;
                radii[3] = radii[2] = radius;
            } else {
                radii[7] = radii[6] = radius;
                radii[1] = radii[0] = radius;
            }
            mInner.addRoundRect(inner, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inner path depends on the frame, so it is rebuilt here. A progress set before layout
        // is computed against an empty frame until this runs.
        mFrame.set(0, 0, w, h);
        updateInnerFrame();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(mFrame, mRadius, mRadius, mBackground);
        canvas.drawPath(mInner, mForeground);
    }
}
