/*
 * Draws a grey rounded track over the whole view and a blue rounded fill whose width is the share
 * of currentCount in maxCount (default 100).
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
 * A horizontal bar with round ends, filled currentCount/maxCount from the left.
 */
public class SpringProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mMaxCount = 100;
    private float mCurrentCount;

    public SpringProgressView(Context context) {
        super(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(float maxCount) {
        mMaxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        mCurrentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes each end a semicircle.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mMaxCount > 0 && mCurrentCount > 0) {
            // Only the right edge moves, clamped to the full width: a 300 px bar at 30 of 100
            // fills to 90 px. The guard skips the fill for zero counts and avoids dividing by
            // zero.
            mRect.right = getWidth() * Math.min(mCurrentCount, mMaxCount) / mMaxCount;
            mPaint.setColor(Color.rgb(0x2E, 0x9B, 0xE6));
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
