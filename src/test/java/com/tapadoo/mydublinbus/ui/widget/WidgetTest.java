/*
 * Tests the home-screen widget under Robolectric's widget and alarm shadows. placeWidget() creates
 * and configures one widget, and each test then works with that widget id and configure activity.
 * factory() obtains WidgetUpdateService's RemoteViewsFactory, whose rows get their times
 * asynchronously; rowViews() and loaded() build those rows. click() puts a built row into the
 * widget's flipper so its buttons go through the click template. assertRefetches() waits for each
 * fetch it starts, so no reply lands in a later step.
 */
package com.tapadoo.mydublinbus.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;
import com.tapadoo.mydublinbus.ui.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These shadows record created widgets and scheduled alarms for the assertions.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    private int id;
    private Activity configure;

    /** Seeded screens 614 "Morning" and 1934 "Evening"; a widget placed and configured with "5 minutes". */
    @Before
    public void placeWidget() {
        waitForDemoScreens();
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // the flipper then gets its factory as in a real host
        id = widgets.createWidget(MyDublinBusWidget.class, R.layout.mydublin_bus_widget);
        configure = Robolectric.buildActivity(MyDublinBusWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ListView intervals = configure.findViewById(android.R.id.list);
        // Position 1 of the interval list is the "5 minutes" choice; the tests read back 5 as the
        // stored interval.
        shadowOf(intervals).performItemClick(1);
    }

    @Test
    public void configuringSavesTheIntervalAndStartsTheWidget() {
        // The configure activity must return RESULT_OK with the widget id, as a widget host
        // expects.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The interval is stored per widget under refresh_time followed by the id.
        assertEquals(5, config().getInt("refresh_time" + id, 0));

        // The first scheduled alarm must use wall-clock time (RTC) and repeat every 5 × 60 × 1000
        // = 300000 ms.
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(5 * 60 * 1000, alarm.interval);
        // The alarm's PendingIntent must target AlarmWidgetBroadcastReceiver and carry the widget
        // id.
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmWidgetBroadcastReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals(id, fires.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // The flipper has one page per seeded screen, two in all.
        assertEquals(2, flipper().getAdapter().getCount());
    }

    @Test
    public void rowsShowTheScreenWithUpToFourTimesAndOpenTheApp() {
        RemoteViewsFactory factory = factory();
        View row = loaded(factory);
        assertEquals("Morning", text(row, R.id.widget_route_heading));
        for (int i = 0; i < 4; i++) {
            // The slots busName0 to busName3 are looked up by name; each must hold route 16 or 41
            // and a non-empty due time.
            assertTrue(text(row, res("busName" + i)).matches("16|41"));
            assertFalse(text(row, res("busDueTime" + i)).isEmpty());
        }

        click(row, R.id.btnLaunchAppButton);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The extra key is used exactly as the app spells it.
        assertEquals("Morning", opened.getStringExtra("com.tapadpp.mydublinbus.stop_name"));
    }

    @Test
    public void refreshPrevNextAndTheAlarmFetchFreshTimes() {
        RemoteViewsFactory factory = factory();
        // Refresh is clicked on a loaded row, while prev and next below are clicked on the
        // widget's own view.
        click(loaded(factory), R.id.widgetRefreshButton);
        assertRefetches(factory);
        for (int button : new int[]{R.id.btnNext, R.id.btnPrev}) {
            widgets.getViewFor(id).findViewById(button).performClick();
            assertRefetches(factory);
        }
        // Firing the scheduled alarm must also start a fresh fetch.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        assertRefetches(factory);
    }

    /** An answer with no buses (every route filtered) or a failed request ends the loading: rows built again offer refresh. */
    @Test
    public void noBusesOrAFailedRequestLeaveRowsOfferingRefresh() throws Exception {
        ContentValues filters = new ContentValues();
        filters.put("filters", "16,41");
        // Filtering both routes 16 and 41 on screen 614 leaves an answer with no buses.
        app.getContentResolver().update(Screens.contentUri, filters, "stopId = 614", null);
        RemoteViewsFactory factory = factory();
        View row = loaded(factory);
        assertOffersRefresh(row);

        String stub = System.getProperty("mydublinbus.rtpi.url");
        // A socket is bound to a free port and closed at once, which leaves a port with no
        // listener, so the next request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mydublinbus.rtpi.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            click(row, R.id.widgetRefreshButton);
            assertOffersRefresh(loaded(factory));
        } finally {
            // The address is restored even when an assertion fails.
            System.setProperty("mydublinbus.rtpi.url", stub);
        }
    }

    @Test
    public void deletingDropsTheConfigAndLeavesNoAlarm() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MyDublinBusWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, MyDublinBusWidget.class));
        TestSupport.waitUntil(() -> true);
        // After deleting the widget, its stored interval must be gone, and after disabling, no
        // alarm may stay scheduled.
        assertFalse(config().contains("refresh_time" + id));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private RemoteViewsFactory factory() {
        Intent intent = new Intent(app, WidgetUpdateService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsFactory factory = Robolectric.setupService(WidgetUpdateService.class).onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /** The first row build after a data change is blank; the second fills the first screen's row. */
    private static RemoteViews rowViews(RemoteViewsFactory factory) {
        // onDataSetChanged marks the data as changed, so the first getViewAt builds the blank row
        // and the second the filled row of screen 0.
        factory.onDataSetChanged();
        factory.getViewAt(0);
        RemoteViews views = factory.getViewAt(0);
        // the host marks collection rows like this; it lets their fill-in intents apply
        ReflectionHelpers.callInstanceMethod(views, "addFlags", ClassParameter.from(int.class,
                (int) ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        return views;
    }

    /** Builds a row that fetches the times, waits for the answer and returns a row showing them. */
    private View loaded(RemoteViewsFactory factory) {
        RemoteViews loading = rowViews(factory);
        // The same RemoteViews is applied again on each poll; the progress view turning GONE shows
        // the fetch has answered.
        TestSupport.waitUntil(() -> apply(loading).findViewById(R.id.widgetProgress).getVisibility() == View.GONE);
        return apply(rowViews(factory));
    }

    /** The next row fetches again; waits for that answer, so no answer is still on its way afterwards. */
    private void assertRefetches(RemoteViewsFactory factory) {
        TestSupport.waitUntil(() -> true);
        RemoteViews loading = rowViews(factory);
        View row = apply(loading);
        // Right after a refetch starts, the row shows progress and an empty first bus name.
        assertEquals(View.VISIBLE, row.findViewById(R.id.widgetProgress).getVisibility());
        assertEquals("", text(row, R.id.busName0));
        TestSupport.waitUntil(() -> apply(loading).findViewById(R.id.widgetProgress).getVisibility() == View.GONE);
    }

    private static void assertOffersRefresh(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.widgetRefreshButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.widgetProgress).getVisibility());
    }

    private View apply(RemoteViews views) {
        // Each call inflates into a fresh FrameLayout, so every call returns a new view tree.
        return views.apply(app, new FrameLayout(app));
    }

    /** Shows the row in the widget's flipper, whose click template sends the row's fill-in intents. */
    private void click(View row, int button) {
        // The flipper's first page frame is emptied and given the row, so clicks reach the
        // flipper's pending-intent template.
        ViewGroup frame = (ViewGroup) flipper().getChildAt(0);
        frame.removeAllViews();
        frame.addView(row);
        row.findViewById(button).performClick();
        TestSupport.waitUntil(() -> true);
    }

    private SharedPreferences config() {
        // Mode 0 is Context.MODE_PRIVATE; the file name is used exactly as the app spells it.
        return app.getSharedPreferences("widgit.MyDublinBusWidget", 0);
    }

    private AdapterViewFlipper flipper() {
        return widgets.getViewFor(id).findViewById(R.id.widgetStopFlipper);
    }

    private int res(String name) {
        // Returns 0 when the app defines no id of that name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
