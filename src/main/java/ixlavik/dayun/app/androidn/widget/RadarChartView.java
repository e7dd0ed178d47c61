/*
 * Draws a radar chart from the keys and values stored by addData and lays it out anew on every
 * onDraw from the view's size. The axis count, tick count and style flags are plain fields read at
 * draw time. Their setters do not invalidate, so a change shows only after refreshView or addData.
 * One Path is reused for each grid ring and then for the data polygon.
 */
package ixlavik.dayun.app.androidn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A radar chart: axisNumb axes from the centre (the first one up), axisTick concentric polygons when gridding, each
 * data key written at the end of its axis and the data polygon (outlined when stroke, dots at its corners when dot).
 * Each axis is scaled to the largest value given, so the values set with addData are shown relative to each other.
 */
public class RadarChartView extends View {

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final List<String> mKeys = new ArrayList<>();
    private final List<Float> mValues = new ArrayList<>();
    private int mAxisNumb = 5;
    private int mAxisTick = 5;
    private boolean mGridding = true;
    private boolean mDot;
    private boolean mStroke = true;

    public RadarChartView(Context context) {
        this(context, null);
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.GRAY);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDataPaint.setColor(Color.rgb(0x2E, 0x9B, 0xE6));
        mDataPaint.setStrokeWidth(3);
    }

    public void setAxisNumb(int axisNumb) {
        mAxisNumb = axisNumb;
    }

    public void setAxisTick(int axisTick) {
        mAxisTick = axisTick;
    }

    public void setGridding(boolean gridding) {
        mGridding = gridding;
    }

    public void setDot(boolean dot) {
        mDot = dot;
    }

    public void setStroke(boolean stroke) {
        mStroke = stroke;
    }

    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
    }

    /** Replaces the data: one axis per entry, in the map's order; the keys are the axis labels. */
    public void addData(HashMap<String, Float> data) {
        mKeys.clear();
        mValues.clear();
        // HashMap iteration order need not match the order the keys were put in, so the axis order
        // can differ from the caller's. A null value counts as 0.
        for (Map.Entry<String, Float> entry : data.entrySet()) {
            mKeys.add(entry.getKey());
            mValues.add(entry.getValue() == null ? 0f : entry.getValue());
        }
        invalidate();
    }

    public void refreshView() {
        invalidate();
    }

    /**
     * The angle 2πi/n runs clockwise from straight up: sine gives x, and cosine is subtracted for
     * y because screen y grows downwards. With 4 axes, i 1 lands at (cx + r, cy).
     */
    private float x(float cx, float r, int i) {
        return cx + r * (float) Math.sin(2 * Math.PI * i / mAxisNumb);
    }

    private float y(float cy, float r, int i) {
        return cy - r * (float) Math.cos(2 * Math.PI * i / mAxisNumb);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than three axes enclose no area, so nothing is drawn.
        if (mAxisNumb < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Two text sizes are left between the outer ring and the view's edge for the labels; a
        // view too small for that draws nothing.
        float radius = Math.min(cx, cy) - mTextPaint.getTextSize() * 2;
        if (radius <= 0) {
            return;
        }
        if (mGridding) {
            for (int t = 1; t <= mAxisTick; t++) {
                // Ring t sits at t/axisTick of the radius: 5 ticks on a radius of 100 give rings
                // at 20, 40, 60, 80 and 100.
                float r = radius * t / mAxisTick;
                mPath.reset();
                for (int i = 0; i < mAxisNumb; i++) {
                    if (i == 0) {
                        mPath.moveTo(x(cx, r, i), y(cy, r, i));
                    } else {
                        mPath.lineTo(x(cx, r, i), y(cy, r, i));
                    }
                }
                mPath.close();
                canvas.drawPath(mPath, mGridPaint);
            }
        }
        // The largest value becomes the full radius, so the values are shown relative to each
        // other.
        float max = 0;
        for (float v : mValues) {
            max = Math.max(max, v);
        }
        mPath.reset();
        for (int i = 0; i < mAxisNumb; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i), y(cy, radius, i), mGridPaint);
            if (i < mKeys.size()) {
                // Labels sit one text size beyond the axis end. Adding half the text size to the
                // baseline roughly centres the text on that point.
                float tr = radius + mTextPaint.getTextSize();
                canvas.drawText(mKeys.get(i), x(cx, tr, i), y(cy, tr, i) + mTextPaint.getTextSize() / 2, mTextPaint);
            }
            // An axis without a value, or a max of zero or less, plots at the centre; the max test
            // also avoids dividing by zero. Values 2, 4 and 8 on radius 100 plot at 25, 50 and
            // 100.
            float r = i < mValues.size() && max > 0 ? radius * mValues.get(i) / max : 0;
            if (i == 0) {
                mPath.moveTo(x(cx, r, i), y(cy, r, i));
            } else {
                mPath.lineTo(x(cx, r, i), y(cy, r, i));
            }
            if (mDot) {
                canvas.drawCircle(x(cx, r, i), y(cy, r, i), 4, mDataPaint);
            }
        }
        mPath.close();
        mDataPaint.setStyle(mStroke ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawPath(mPath, mDataPaint);
    }
}
