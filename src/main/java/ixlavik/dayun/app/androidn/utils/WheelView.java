/*
 * Draws a column of items, seven rows tall by default, and turns drags and flings into
 * totalScrollY, a pixel offset from initPosition. onDraw splits that offset into whole rows plus a
 * remainder. settle rounds it to a whole row, sets selectedItem and tells the listener. Drags
 * change the offset directly. A fling hands the offset to a timer started by fling. Both paths end
 * in a message to handler, so invalidate and settle run on the main thread. With isLoop the index
 * wraps around the list; without it the settled row is clamped to the list's ends.
 */
package ixlavik.dayun.app.androidn.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel picker: a column of items (IPickerViewData rows show getPickerViewText, others toString) that is dragged or
 * flung up and down and settles with one item in the middle. A fling runs an InertiaTimerTask every 10 ms, which moves
 * totalScrollY and asks the handler to redraw (1000); when it slows down it asks to settle (2000).
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 7;

    /**
     * Built on the main looper so the timer thread can ask for a redraw (1000) or a settle (2000),
     * and both run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                invalidate();
            } else if (msg.what == 2000) {
                settle();
            }
        }
    };

    /**
     * Positive when later items move up towards the middle, and a whole multiple of itemHeight
     * right after settle.
     */
    int totalScrollY;
    boolean isLoop;
    float itemHeight;
    int initPosition;

    private final List<Object> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private Timer timer;
    private int selectedItem;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        // One row is twice the text size: 18 sp at scaledDensity 2 gives 36 px text and 72 px
        // rows.
        itemHeight = textSize * 2;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityY);
                return true;
            }
        });
    }

    public void setItems(List<?> list) {
        items.clear();
        items.addAll(list);
        // The scroll restarts at initPosition. setInitPosition resets the scroll too, so the two
        // may be called in either order.
        totalScrollY = 0;
        selectedItem = initPosition;
        invalidate();
    }

    public void setInitPosition(int position) {
        initPosition = position;
        selectedItem = position;
        totalScrollY = 0;
        invalidate();
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /** Starts the inertia scroll for a fling of velocityY px/s (upwards negative). */
    public void fling(float velocityY) {
        // Only one inertia timer runs at a time: a new fling replaces the old one.
        cancelFuture();
        // A daemon timer, so it does not keep the process alive; it ticks every 10 ms from the
        // start.
        timer = new Timer("wheel-inertia", true);
        timer.schedule(new InertiaTimerTask(this, velocityY), 0, 10);
    }

    /** Stops a running inertia scroll. */
    void cancelFuture() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The item in the middle once the scroll stops: the offset goes to the nearest whole item. */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        // Takes the nearest whole row: with rows of 72 px, totalScrollY 100 gives 1.39, rounded to
        // 1.
        int steps = Math.round(totalScrollY / itemHeight);
        if (!isLoop) {
            // Without looping, the step keeps the index inside the list: initPosition 2 of 5 items
            // allows steps from -2 to 2.
            steps = Math.max(-initPosition, Math.min(items.size() - 1 - initPosition, steps));
        }
        totalScrollY = (int) (steps * itemHeight);
        // floorMod keeps a looped index in range even for a negative sum: initPosition 2, steps -4
        // and 5 items give 3.
        selectedItem = Math.floorMod(initPosition + steps, items.size());
        invalidate();
        if (listener != null) {
            listener.onItemSelected(selectedItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the seven-row default height unless the parent sets an exact or
        // smaller at-most height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        // floor, not truncation, keeps offset in [0, itemHeight) for negative scrolls too.
        // totalScrollY 100 with rows of 72 gives steps 1 and offset 28.
        int steps = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - steps * itemHeight;
        float middle = getHeight() / 2f;
        // Nine rows, one more than the visible seven on each side, so rows partly shifted in by
        // the offset are drawn too.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + steps + i;
            if (isLoop) {
                index = Math.floorMod(index, items.size());
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = middle + i * itemHeight - offset;
            // The row within half a row of the middle gets the dark paint; with offset 28 and rows
            // of 72 that is the row at i 0, 28 px above the middle.
            Paint paint = Math.abs(y - middle) < itemHeight / 2 ? centerPaint : outerPaint;
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(text(items.get(index)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    private static String text(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling is consumed by the detector and skips the switch, so it does not also send a
        // settle.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (rawY falls) raises totalScrollY. Raw coordinates do not
                // shift when the view itself moves.
                totalScrollY += (int) (lastY - event.getRawY());
                lastY = event.getRawY();
                invalidate();
                break;
            default:
                // Up, cancel and any other action snap the wheel to the nearest row.
                handler.sendEmptyMessage(2000);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the inertia timer so it does not keep posting redraws for a detached view.
        cancelFuture();
        super.onDetachedFromWindow();
    }
}
