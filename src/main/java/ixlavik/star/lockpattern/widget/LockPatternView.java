package ixlavik.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 grid of dots on which the user draws a pattern with one finger: a drag that starts on a dot joins every dot
 * it passes, each once, and lifting the finger hands the dots in drawing order to the listener. Dots are numbered 0–8
 * row by row ({@link Cell#getIndex()}). The drawn path stays until it is cleared or the next drag begins.
 */
public class LockPatternView extends View {

    /** One dot of the grid; there is one instance per position, so lists of cells compare by position. */
    public static class Cell {
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new Cell(i);
            }
        }

        private final int index;

        private Cell(int index) {
            this.index = index;
        }

        public static Cell of(int index) {
            return CELLS[index];
        }

        /** 0–8, row by row. */
        public int getIndex() {
            return index;
        }

        public int getRow() {
            return index / 3;
        }

        public int getColumn() {
            return index % 3;
        }
    }

    /** How the drawn path is shown: normal or as a wrong pattern. */
    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    private final List<Cell> mPattern = new ArrayList<>();
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode mDisplayMode = DisplayMode.DEFAULT;
    private OnPatternListener mListener;
    private boolean mDrawing;
    private final Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mPattern.clear();
            mDisplayMode = DisplayMode.DEFAULT;
            invalidate();
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setPattern(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /** Clears the drawn path after delay ms (unless a new drag cancels it first). */
    public void postClearPatternRunnable(long delay) {
        postDelayed(mClearPatternRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(mClearPatternRunnable);
    }

    private float centerX(Cell cell) {
        return getWidth() / 3f * (cell.getColumn() + 0.5f);
    }

    private float centerY(Cell cell) {
        return getHeight() / 3f * (cell.getRow() + 0.5f);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    /** The dot under (x, y), or null. */
    private Cell hit(float x, float y) {
        float r = radius() * 1.5f;
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i);
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= r * r) {
                return cell;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Cell cell = hit(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removePostClearPatternRunnable();
                mPattern.clear();
                mDisplayMode = DisplayMode.DEFAULT;
                mDrawing = cell != null;
                if (mDrawing) {
                    mPattern.add(cell);
                    if (mListener != null) {
                        mListener.onPatternStart();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing && cell != null && !mPattern.contains(cell)) {
                    mPattern.add(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    mDrawing = false;
                    if (mListener != null) {
                        mListener.onPatternComplete(mPattern);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDrawing = false;
                mPattern.clear();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mDisplayMode == DisplayMode.ERROR ? Color.parseColor("#F4333C") : Color.parseColor("#1E6FD9");
        mLinePaint.setColor(color);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mLinePaint);
        }
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i);
            mDotPaint.setColor(mPattern.contains(cell) ? color : Color.parseColor("#A5A5A5"));
            canvas.drawCircle(centerX(cell), centerY(cell), radius() / 2, mDotPaint);
        }
    }
}
