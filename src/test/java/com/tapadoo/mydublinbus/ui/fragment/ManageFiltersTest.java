/*
 * Tests the filters activity for screen 614 once start has stored the filters "16,46A" and opened
 * the activity with that screen. Each filter is a row. A long enough sideways swipe removes the
 * row at once and shows a snackbar. The provider is only updated when the snackbar times out, or
 * with the row restored at the end after undo. A short swipe changes nothing, and recreating the
 * activity must not add a second filters fragment.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.activity.ManageFiltersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageFiltersTest extends TestSupport {

    private final BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private ActivityController<ManageFiltersActivity> controller;
    private ManageFiltersActivity activity;
    private ListView list;

    @Test
    public void swipedFilterIsSavedWhenTheSnackbarTimesOut() {
        start();
        // The title uses the screen's name and the activity shows the swipe hint as a toast.
        assertEquals("Filters for Morning", activity.getTitle().toString());
        assertEquals(app.getString(R.string.hint_swipe_to_remove_filter), ShadowToast.getTextOfLatestToast());

        // Swiping row 1 ("46A") right by 80% of the width removes it from the list immediately.
        swipe(1, 0.8f);
        assertEquals(List.of("16"), rows());
        TestSupport.waitUntil(() -> {
            // The stored filters change only after the snackbar times out, so each poll advances
            // the main looper clock 1 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "16".equals(filters());
        });
    }

    @Test
    public void undoBringsTheFilterBackAndSavesIt() {
        start();
        // Swiping row 0 ("16") left removes it the same way.
        swipe(0, -0.8f);
        assertEquals(List.of("46A"), rows());

        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Undo adds the filter back at the end, giving the rows "46A", "16" and the stored value
        // "46A,16".
        assertEquals(List.of("46A", "16"), rows());
        TestSupport.waitUntil(() -> "46A,16".equals(filters()));
    }

    @Test
    public void shortSwipeKeepsTheRow() {
        start();
        // 30% of the width is not enough: no snackbar appears and the stored filters stay
        // "16,46A".
        swipe(1, 0.3f);
        assertEquals(List.of("16", "46A"), rows());
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_action));
        assertEquals("16,46A", filters());
    }

    @Test
    public void recreatedActivityKeepsOneFiltersList() {
        start();
        // recreate destroys and rebuilds the activity; a single fragment afterwards shows the
        // restored one was not added again.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    private void start() {
        // Waits until 614's row exists with non-null filters.
        TestSupport.waitUntil(() -> filters() != null);
        ContentValues values = new ContentValues();
        values.put("filters", "16,46A");
        resolver.update(MyDublinBusContract.Screens.contentUri, values, "stopId = 614", null);
        ScreenInformation screen;
        // Read back after the update, so the parcelled screen carries "16,46A".
        try (Cursor c = resolver.query(MyDublinBusContract.Screens.contentUri, null, "stopId = 614", null, null)) {
            c.moveToFirst();
            screen = ScreenInformation.fromCursor(c);
        }
        // The cast selects the Parcelable overload of putExtra.
        Intent intent = new Intent(app, ManageFiltersActivity.class).putExtra("screenInfo", (android.os.Parcelable) screen);
        controller = Robolectric.buildActivity(ManageFiltersActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(android.R.id.list);
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
    }

    /** Drags the row sideways by the given share of the list's width, slowly (no fling), then lets the animation end. */
    private void swipe(int position, float share) {
        View row = list.getChildAt(position);
        // The drag starts at the row's vertical centre and at the list's horizontal middle.
        float y = row.getTop() + row.getHeight() / 2f;
        float startX = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        send(down, down, MotionEvent.ACTION_DOWN, startX, y);
        for (int step = 1; step <= 4; step++) {
            // Moves are 1 s apart so the speed stays too low for a fling. On a 400 px list with
            // share 0.8 each step adds 80 px, 320 px in total.
            send(down, down + step * 1000, MotionEvent.ACTION_MOVE, startX + share * list.getWidth() * step / 4, y);
        }
        send(down, down + 5000, MotionEvent.ACTION_UP, startX + share * list.getWidth(), y);
        // Lets the swipe's settle animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void send(long down, long time, int action, float x, float y) {
        // Meta state is 0. The event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is a TextView itself.
            out.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private String filters() {
        try (Cursor c = resolver.query(MyDublinBusContract.Screens.contentUri, null, "stopId = 614", null, null)) {
            // Null when no 614 row exists, or when its filters column is NULL.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("filters")) : null;
        }
    }
}
