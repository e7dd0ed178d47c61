/*
 * Draws a ring whose stroke defaults to 6 dp and covers it with a clockwise arc for the share of
 * progress in max. Every setter invalidates, so a change shows at once.
 */
package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a full circle in the circle colour and, from 12 o'clock clockwise, an arc of progress/max in the
 * progress colour. The figures beside it are TextViews of the callers. Progress may be set before the maximum and above
 * it: drawing clamps it.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mCricleColor = Color.LTGRAY;
    private int mCricleProgressColor = Color.rgb(0x2E, 0x9B, 0xE6);
    private float mRoundWidth;
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoundWidth = 6 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Takes pixels, unlike the default width, which is scaled by density.
     */
    public void setRoundWidth(int roundWidth) {
        mRoundWidth = roundWidth;
        invalidate();
    }

    public void setCricleColor(int color) {
        mCricleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        mCricleProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so the oval is inset by half the stroke to keep the
        // ring inside the largest centred square. A 100×60 view with width 6 gives the oval from
        // (23, 3) to (77, 57).
        float half = mRoundWidth / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - mRoundWidth, top + size - mRoundWidth);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mCricleColor);
        canvas.drawOval(mOval, mPaint);
        // A progress of zero or less draws no arc. A max of zero or less draws none either, which
        // also avoids a division by zero.
        if (mMax > 0 && mProgress > 0) {
            mPaint.setColor(mCricleProgressColor);
            // -90 degrees is 12 o'clock. Progress above max is clamped to a full ring, and 25 of
            // 100 sweeps 90 degrees.
            canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
        }
    }
}
