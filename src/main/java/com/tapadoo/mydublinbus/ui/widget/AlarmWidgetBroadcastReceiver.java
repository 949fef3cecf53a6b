/*
 * Receives the repeating alarm that MyDublinBusWidget.updateWidget schedules for one widget and
 * asks WidgetUpdateService to rebuild that widget's rows. The widget id comes from the alarm
 * intent's extra, or is INVALID_APPWIDGET_ID when the extra is absent.
 */
package com.tapadoo.mydublinbus.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class AlarmWidgetBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context,
                        final Intent intent
  ) {

    Timber.d("Widget Alarm Started");
    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    assert appWidgetManager != null;

    WidgetUpdateService.refreshWidget(context, appWidgetId);
  }
}
