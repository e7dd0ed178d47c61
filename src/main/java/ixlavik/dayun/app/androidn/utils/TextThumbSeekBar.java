/*
 * Draws the progress number after the normal SeekBar drawing, placing it across the padded track
 * in proportion to progress.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that writes its progress above the thumb.
 */
public class TextThumbSeekBar extends SeekBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 12 times scaledDensity is 12sp in pixels, e.g. 24px at scaledDensity 2, so the label
        // follows the user's font scale.
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 300, paddings 20, max 100, progress 50 give a track of 260 and x = 20 +
        // 130 = 150; the max > 0 test avoids division by zero.
        float x = getPaddingLeft() + (getMax() > 0 ? width * (float) getProgress() / getMax() : 0);
        // A baseline at y equal to the text size places the label's baseline one text height below
        // the top edge.
        canvas.drawText(String.valueOf(getProgress()), x, mTextPaint.getTextSize(), mTextPaint);
    }
}
