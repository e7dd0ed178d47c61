/*
 * Draws nine circles in a 3×3 grid that fills the view: filled blue for cells in the stored list,
 * grey outlines for the rest. setDefaultIndicator empties the list, so every circle is an outline.
 */
package ixlavik.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3×3 preview of a pattern: the dots of the pattern set by {@link #setIndicator} are filled, the rest hollow.
 */
public class LockPatternIndicator extends View {

    private final List<LockPatternView.Cell> mCells = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width only shows on the outlined circles.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setIndicator(List<LockPatternView.Cell> cells) {
        mCells.clear();
        // The cells are copied, so later changes to the caller's list do not alter the preview.
        mCells.addAll(cells);
        invalidate();
    }

    public void setDefaultIndicator() {
        mCells.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        float r = Math.min(cellW, cellH) / 4;
        for (int i = 0; i < 9; i++) {
            boolean on = mCells.contains(LockPatternView.Cell.of(i));
            mPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(on ? Color.parseColor("#1E6FD9") : Color.parseColor("#A5A5A5"));
            // Index i is drawn at the centre of row i / 3, column i % 3: index 5 is row 1, column
            // 2. The radius is a quarter of the smaller cell side.
            canvas.drawCircle(cellW * (i % 3 + 0.5f), cellH * (i / 3 + 0.5f), r, mPaint);
        }
    }
}
