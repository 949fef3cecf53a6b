/*
 * Drives the home-screen widget. For each configured widget id it schedules a repeating refresh
 * alarm, binds the stop flipper to WidgetUpdateService's row factory, wires the click intents and
 * then pushes the views. Clicks come back as broadcasts to this same provider, and onReceive
 * routes them by action and extras: prev and next go to WidgetUpdateService.navigateFlipper, a row
 * button either refreshes or opens MainActivity, and everything else falls through to the standard
 * provider dispatch. Refresh times and the configured flag live in the configure activity's shared
 * preferences, which updateWidget reads and onDeleted removes.
 */
package com.tapadoo.mydublinbus.ui.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.ui.activity.main.MainActivity;

import timber.log.Timber;

public class MyDublinBusWidget extends AppWidgetProvider {

  /**
   * Update the widget
   *
   * @param context
   * @param appWidgetId the app widget id
   */
  static void updateWidget(final Context context,
                           final int appWidgetId
  ) {

    // Unconfigured widgets get no alarm and no views here. The configure activity saves the
    // refresh time and the flag first and only then calls this method, so that order matters.
    if (MyDublinBusWidgetConfigureActivity.isConfigured(context, appWidgetId)) {

      final int refreshInterval = MyDublinBusWidgetConfigureActivity.getRefreshTime(context, appWidgetId);

      Timber.d("update widgetID is: " + appWidgetId);
      Timber.d("Refresh Interval: " + refreshInterval);

      final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      final PendingIntent pendingIntentAlarm = createAlarmPendingIntent(context, appWidgetId);

      // The stored value is in minutes: a refresh time of 5 gives 5 * 1000 * 60 = 300000 ms, with
      // the first firing now. Calling this again for the same widget builds an equal
      // PendingIntent, so the alarm is replaced rather than added. RTC alarms do not wake a
      // sleeping device.
      alarmManager.setRepeating(AlarmManager.RTC,
          System.currentTimeMillis(),
          refreshInterval * 1000 * 60,
          pendingIntentAlarm
      );

      final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

      final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mydublin_bus_widget);

      final Intent intent = new Intent(context, WidgetUpdateService.class);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
          appWidgetId
      );
      // Turning the intent into its own data URI puts the widget id into what Intent.filterEquals
      // compares, so each widget gets its own factory instead of sharing one bound for another id.
      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

      views.setRemoteAdapter(R.id.widgetStopFlipper, intent);
      views.setEmptyView(R.id.widgetStopFlipper, R.id.emptyView);

      // Row buttons only supply fill-in intents (see getViewAt in WidgetUpdateService). Those are
      // merged into this template, which broadcasts the service button action back to onReceive.
      views.setPendingIntentTemplate(R.id.widgetStopFlipper, createServiceButtonPendingIntent(context, appWidgetId));

      // Both buttons broadcast to this provider with the clicked view id as an extra. Because that
      // extra ends up in the data URI, the two PendingIntents stay distinct under
      // FLAG_UPDATE_CURRENT.
      views.setOnClickPendingIntent(R.id.btnPrev, createNavigatePendingIntent(context, appWidgetId, R.id.btnPrev));
      views.setOnClickPendingIntent(R.id.btnNext, createNavigatePendingIntent(context, appWidgetId, R.id.btnNext));

      assert appWidgetManager != null;

      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  /**
   * The refresh alarm of one widget.
   */
  private static PendingIntent createAlarmPendingIntent(final Context context,
                                                        final int appWidgetId
  ) {
    final Intent alarmIntent = new Intent(context, AlarmWidgetBroadcastReceiver.class);

    alarmIntent.setAction("com.tapadoo.mydublinbus.UpdateWidget");
    alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    );

    // The data URI carries the widget id, so each widget's alarm is a separate PendingIntent and
    // onDeleted can cancel one without touching the others.
    alarmIntent.setData(Uri.parse(alarmIntent.toUri(Intent.URI_INTENT_SCHEME)));
    return PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
  }

  /**
   * Create a navigate pending intent.
   *
   * @param context in which the views are accessed from
   * @param appWidgetId the app widget id
   * @param id the view id
   */
  private static PendingIntent createNavigatePendingIntent(final Context context,
                                                           final int appWidgetId,
                                                           final int id
  ) {

    final Intent intent = new Intent(context, MyDublinBusWidget.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    );
    // onReceive uses the presence of this extra to tell a navigation click from a system update
    // broadcast, which carries the same action.
    intent.putExtra("com.tapadpp.mydublinbus.clickID", id);
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Create a service button pending intent
   *
   * @param context in which the views are accessed from
   * @param appWidgetId the app widget id
   */
  private static PendingIntent createServiceButtonPendingIntent(final Context context,
                                                                final int appWidgetId
  ) {

    final Intent intent = new Intent(context, MyDublinBusWidget.class);
    intent.setAction("com.tapadpp.mydublinbus.service_btn_click");
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    );

    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public void onUpdate(final Context context,
                       final AppWidgetManager appWidgetManager,
                       final int[] appWidgetIds
  ) {

    for (int appWidgetId : appWidgetIds) {
      updateWidget(context, appWidgetId);
    }

    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

  @Override
  public void onReceive(final Context context,
                        final Intent intent
  ) {

    final String action = intent.getAction();
    final Bundle extras = intent.getExtras();
    // Null when the intent has no extras or the click id extra is absent.
    final Integer clickId = (Integer) ((extras == null) ? null : extras.get("com.tapadpp.mydublinbus.clickID"));

    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) && (clickId != null)) {

      Timber.d("Navigate Broadcast Received");
      // clickId is the view id set in createNavigatePendingIntent, so it equals R.id.btnPrev or
      // R.id.btnNext.
      WidgetUpdateService.navigateFlipper(context, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), clickId);
    } else if ("com.tapadpp.mydublinbus.service_btn_click".equals(action)) {

      Timber.d("Service Btn Click Broadcast Received");
      // The launch button's fill-in intent supplies the stop name, while the refresh button's
      // supplies only the widget id, so a null name means refresh.
      final String stopName = intent.getStringExtra("com.tapadpp.mydublinbus.stop_name");

      if (stopName == null) {
        WidgetUpdateService.refreshWidget(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
      } else {
        openMainActivity(context, stopName);
      }
    } else {
      // Plain system broadcasts, including updates without a click id, reach onUpdate, onDeleted,
      // onEnabled or onDisabled through the base class dispatch.
      super.onReceive(context, intent);
    }
  }

  @Override
  public void onDeleted(final Context context,
                        final int[] appWidgetIds
  ) {

    Timber.d("Widget deleted");

    // Drops the stored refresh time and configured flag for each removed widget, and cancels its
    // alarm (the intent matches updateWidget's, whose data holds the widget id).
    for (int widgetId : appWidgetIds) {
      MyDublinBusWidgetConfigureActivity.removeConfig(context, widgetId);
      ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createAlarmPendingIntent(context, widgetId));
    }
    super.onDeleted(context, appWidgetIds);
  }

  @Override
  public void onEnabled(final Context context) {
    super.onEnabled(context);

    Timber.d("Widget Enabled");
  }

  @Override
  public void onDisabled(final Context context) {
    Timber.d("Widget disabled");

    final Intent intent = new Intent(context, AlarmWidgetBroadcastReceiver.class);

    intent.setAction("com.tapadoo.mydublinbus.UpdateWidget");
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    final PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntentAlarm);

    super.onDisabled(context);
  }

  /**
   * Open the main activity
   *
   * @param context in which the mainactivity is started from
   * @param stopName the name of the stop to load
   */
  private void openMainActivity(final Context context,
                                final String stopName
  ) {

    final Intent launchAppIntent = new Intent(context, MainActivity.class);
    // Needed because the activity is started from a receiver context, not from an activity.
    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    launchAppIntent.putExtra("com.tapadpp.mydublinbus.stop_name", stopName);
    context.startActivity(launchAppIntent);
  }
}
