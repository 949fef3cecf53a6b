package com.tapadoo.mydublinbus.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import timber.log.Timber;

/**
 * Configuration screen shown when a widget is added. The chosen refresh interval is stored per
 * widget id.
 */
public class MyDublinBusWidgetConfigureActivity extends Activity {

  /**
   * The ListView holding refresh rates
   */
  @BindView(android.R.id.list)
  ListView listView;

  /**
   * TextView Heading
   */
  @BindView(R.id.widgetConfigHeader)
  TextView heading;

  /**
   * The widgetId of this widget
   */
  int widgetId;

  /**
   * The time of day instance
   */
  private int timeOfDay;

  /**
   * The refresh times for the widget
   */
  private String[] refreshTimes;

  /**
   * The value of the TextView color for daytime
   */
  private int dayTimeColor;

  /**
   * The value of the TextView color for night
   */
  private int nightTimeColor;

  /**
   * Update the refresh time for MyDublin Bus widget.
   *
   * @param context
   * @param appWidgetId
   * @param refreshTime Used in configuring the app widget
   * @param configured  True if configured, false if not
   */
  static void saveConfig(final Context context,
                         final int appWidgetId,
                         final Integer refreshTime,
                         final Boolean configured
  ) {

    // All widget settings share one preferences file, keyed by name plus widget id, e.g. widget 7
    // uses "refresh_time7". commit writes synchronously, so the values are stored before
    // updateWidget reads them.
    SharedPreferences.Editor prefs = context.getSharedPreferences("widgit.MyDublinBusWidget", Context.MODE_PRIVATE).edit();

    prefs.putBoolean("has_configured" + appWidgetId, configured);
    prefs.putInt("refresh_time" + appWidgetId, refreshTime);
    prefs.commit();
  }

  /**
   * This method reads the refresh time saved for this widget
   *
   * @param context
   * @param appWidgetId
   * @return The time of the refresh
   */
  public static Integer getRefreshTime(final Context context,
                                       final int appWidgetId
  ) {

    final SharedPreferences prefs = context.getSharedPreferences("widgit.MyDublinBusWidget", Context.MODE_PRIVATE);

    // Returns 0 when no value has been saved for this id.
    return prefs.getInt("refresh_time" + appWidgetId, 0);
  }

  /**
   * Checks to see if the app widegt has been configured previously
   *
   * @param context
   * @param appWidgetId
   * @return True if the widget has been configured
   */
  public static Boolean isConfigured(final Context context,
                                     final int appWidgetId
  ) {

    final SharedPreferences prefs = context.getSharedPreferences("widgit.MyDublinBusWidget", Context.MODE_PRIVATE);

    // Returns false for unknown ids, and updateWidget then leaves that widget untouched.
    return prefs.getBoolean("has_configured" + appWidgetId, false);
  }

  /**
   * Removes this widgets configuration
   *
   * @param context
   * @param appWidgetId
   */
  static void removeConfig(final Context context,
                           final int appWidgetId
  ) {

    SharedPreferences.Editor prefs = context.getSharedPreferences("widgit.MyDublinBusWidget", Context.MODE_PRIVATE).edit();

    prefs.remove("refresh_time" + appWidgetId);
    prefs.remove("has_configured" + appWidgetId);
    prefs.commit();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    // The theme must be set before super.onCreate for it to apply. Period 0 selects the day theme
    // and any other value selects the night theme.
    if (TimeOfDay.getInstance().getPeriod() == 0) {
      setTheme(R.style.AppTheme_NoTitle);
    } else {
      setTheme(R.style.AppTheme_Night_NoTitle);
    }

    super.onCreate(savedInstanceState);

    dayTimeColor = getResources().getColor(R.color.dayTimeFont);
    nightTimeColor = getResources().getColor(R.color.nightTimeFont);
    // Set to cancelled first, so leaving the screen without picking an interval cancels placing
    // the widget.
    setResult(RESULT_CANCELED);
    setContentView(R.layout.mydublin_bus_widget_configure);
    refreshTimes = getResources().getStringArray(R.array.refresh_times);
    ButterKnife.bind(this);

    final Bundle extras = getIntent().getExtras();

    //Get the appwidget id to configure
    if (extras != null) {
      widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID
      );
    }

    // This also covers missing extras, because widgetId is then still 0, the same value as
    // INVALID_APPWIDGET_ID.
    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
      return;
    }

    final ConfigListAdapter adapter = new ConfigListAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(final AdapterView<?> parent,
                              final View view,
                              final int position,
                              final long id
      ) {

        final String refreshTimeText = (String) parent.getItemAtPosition(position);

        //Strip all non numeric characters from string
        final int refreshTime = Integer.parseInt(refreshTimeText.replaceAll("[^\\d.]", ""));
        Timber.d("Refresh time from config: " + refreshTime);

        //Save configuration of widget
        final Context context = MyDublinBusWidgetConfigureActivity.this;
        // Must be saved before updateWidget runs, because updateWidget does nothing for an
        // unconfigured id.
        saveConfig(context, widgetId, refreshTime, true);

        //Create it
        MyDublinBusWidget.updateWidget(context, widgetId);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            widgetId
        );

        //Finish activity
        setResult(RESULT_OK, resultValue);
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    timeOfDay = TimeOfDay.getInstance().getPeriod();

    updateHeadingColor();
  }

  /**
   * Update headings TextView color.
   */
  private void updateHeadingColor() {

    // Only periods 0 and 2 set a colour. Any other value keeps the colour from the theme.
    switch (timeOfDay) {
      case 0:
        heading.setTextColor(dayTimeColor);
        break;
      case 2:
        heading.setTextColor(nightTimeColor);
        break;
    }
  }

  /**
   * Static class to hold row data
   */
  static class BusRowHolder {

    @BindView(R.id.refreshTime)
    TextView tvRefreshTime;
  }

  /**
   * Adapter to back the Listview in the config activity
   */
  private class ConfigListAdapter extends BaseAdapter {

    @Override
    public Object getItem(final int position) {
      return getRefreshTimeAt(position);
    }

    @Override
    public int getCount() {
      return refreshTimes.length;
    }

    public String getRefreshTimeAt(final int position) {
      return refreshTimes[position];
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position,
                        View currentView,
                        final ViewGroup parent
    ) {

      final String refreshTime = getRefreshTimeAt(position);

      final BusRowHolder busRowHolder;

      // On the first inflate the holder is stored under tag_row_holder, and recycled rows reuse
      // it.
      if (currentView == null) {
        currentView = getLayoutInflater().inflate(R.layout.row_widget_configure, parent, false);
        busRowHolder = new BusRowHolder();
        ButterKnife.bind(busRowHolder, currentView);

        if (currentView != null) {
          currentView.setTag(R.id.tag_row_holder, busRowHolder);
        }
      } else {
        busRowHolder = (BusRowHolder) currentView.getTag(R.id.tag_row_holder);
      }

      if (busRowHolder != null) {
        busRowHolder.tvRefreshTime.setText(refreshTime);

        switch (timeOfDay) {
          case 0:
            busRowHolder.tvRefreshTime.setTextColor(dayTimeColor);
            break;
          case 2:
            busRowHolder.tvRefreshTime.setTextColor(nightTimeColor);
            break;
        }
      }
      return currentView;
    }
  }
}
