/*
 * Builds a WheelView with generated rows, flings it and waits with waitUntil until the
 * item-selected listener fires, which the tests treat as the wheel having settled. It then checks
 * totalScrollY against itemHeight. Three cases are covered: a long list, a fling past the end of a
 * non-looping list, and a looping list that wraps.
 */
package ixlavik.dayun.app.androidn.utils;

import static ixlavik.dayun.app.androidn.StartTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wheel picker driven by InertiaTimerTask: a fling scrolls, slows down and settles on one item. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Each row is a lambda that returns its own label, for example "item 3"; the wheel starts at
     * initPosition.
     */
    private static WheelView wheel(int count, int initPosition) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        List<IPickerViewData> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String text = "item " + i;
            items.add(() -> text);
        }
        wheel.setInitPosition(initPosition);
        wheel.setItems(items);
        return wheel;
    }

    @Test
    public void flingScrollsAndSettlesOnTheItemItStopsAt() throws Exception {
        WheelView wheel = wheel(200, 100);
        // A one-element array lets the listener lambda store the index; -1 means nothing has been
        // selected yet.
        int[] selected = {-1};
        wheel.setOnItemSelectedListener(index -> selected[0] = index);

        // A negative velocity moves toward higher indices. If the wheel stops 12 rows on, steps is
        // 12 and the selection must be 112.
        wheel.fling(-2000F);

        assertTrue("the wheel never settled", waitUntil(() -> selected[0] >= 0));
        int steps = Math.round(wheel.totalScrollY / wheel.itemHeight);
        assertTrue("a hard fling moves many rows: " + steps, steps > 5);
        // Settled means totalScrollY is a whole multiple of itemHeight, within 1 px.
        assertEquals(0, wheel.totalScrollY % (int) wheel.itemHeight, 1);
        assertEquals(100 + steps, selected[0]);
        assertEquals(selected[0], wheel.getSelectedItem());
    }

    @Test
    public void flingPastTheLastItemBouncesBackOntoIt() throws Exception {
        WheelView wheel = wheel(5, 1);
        int[] selected = {-1};
        wheel.setOnItemSelectedListener(index -> selected[0] = index);

        // From index 1 of 5 rows, the fling overshoots the end and must come back to index 4,
        // which is 3 rows from the start, so totalScrollY ends at 3 * itemHeight.
        wheel.fling(-5000F);

        assertTrue(waitUntil(() -> selected[0] >= 0));
        assertEquals(4, selected[0]);
        assertEquals(3 * wheel.itemHeight, wheel.totalScrollY, 1);
    }

    @Test
    public void aLoopingWheelWrapsAround() throws Exception {
        WheelView wheel = wheel(5, 0);
        wheel.setLoop(true);
        int[] selected = {-1};
        wheel.setOnItemSelectedListener(index -> selected[0] = index);

        // A positive velocity scrolls toward lower indices, so steps is negative. The selection
        // wraps by floorMod: for example, steps of -13 gives 2.
        wheel.fling(2000F);

        assertTrue(waitUntil(() -> selected[0] >= 0));
        int steps = Math.round(wheel.totalScrollY / wheel.itemHeight);
        assertTrue(steps < -5);
        assertEquals(Math.floorMod(steps, 5), selected[0]);
    }
}
