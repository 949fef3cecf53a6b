/*
 * Shows the saved bus-stop screens in a pager over an animated sky background, and sets up the
 * pager, particle and cloud views in onCreate. onResume reloads the screens, requests the weather
 * and applies day or night colours, stars and entry animations; onPause stops the animations, the
 * sensors and the request queue. onLoadFinished hands the cursor rows to StopPagerAdapter and
 * restores the last page or a requested stop. The page listener scrolls the background at a third
 * of the pager's distance and keeps a TiltScrollController running only on the help page, whose
 * events nudge the background through scrollBackground.
 */
package com.tapadoo.mydublinbus.ui.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.api.WeatherApi;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.weather.models.Clouds;
import com.tapadoo.mydublinbus.models.weather.models.Weather;
import com.tapadoo.mydublinbus.models.weather.models.WeatherObject;
import com.tapadoo.mydublinbus.ui.activity.FindStopActivity;
import com.tapadoo.mydublinbus.ui.activity.ManageStopsActivity;
import com.tapadoo.mydublinbus.ui.views.CloudView;
import com.tapadoo.mydublinbus.ui.views.ParticleView;
import com.tapadoo.mydublinbus.ui.views.StarView;
import com.tapadoo.mydublinbus.utils.TimeOfDay;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the loader callback for loader id 1, which reads the saved screens.
 */
public class MainActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Floating menu holding both stop buttons, slid on or off screen by animateEditButtons
     * depending on the current page.
     */
    @BindView(R.id.editButton) FloatingActionsMenu editButton;
    @BindView(R.id.action_addStop) FloatingActionButton btnAddStop;
    @BindView(R.id.action_editStops) FloatingActionButton btnEditStops;
    @BindView(R.id.indicator) LinePageIndicator indicator;
    /**
     * Parallax background moved only from code, because its touch listener swallows every touch.
     */
    private HorizontalScrollView backgroundScroll;

    private StopPagerAdapter stopAdapter;
    /**
     * Latest screen list from the loader; the page listener compares positions with its size to
     * find the trailing help page.
     */
    private List<ScreenInformation> screens;

    @BindView(R.id.particleViewContainer) LinearLayout particleContainer;
    @BindView(R.id.cloudViewContainer) LinearLayout cloudContainer;
    @BindView(R.id.starViewContainer) LinearLayout starContainer;


    //Sky background animations
    private StarView starView;
    private CloudView cloudView;
    private ParticleView particleView;

    /**
     * Pixel offset of the left edge of the page being scrolled from, recomputed on every scroll
     * callback.
     */
    private int scrollOffset = 1;
    /**
     * Period cached in onResume; 0 is treated as day and any other value as night, and the weather
     * listener reads it later.
     */
    private int timeOfDay = 0;

    /**
     * Non-null only while the help page is showing, which is what lets scrollBackground act;
     * onPause stops it but keeps it so onResume can start it again.
     */
    private TiltScrollController tiltController;
    private SensorManager sensorManager;
    private ViewPager pager;
    /**
     * A new queue is made on every resume because onPause stops the previous one.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Pick the theme by time of day before the layout is inflated
        if (TimeOfDay.getInstance().getPeriod() == 0) {
            Timber.d("Day theme");
            setTheme(R.style.AppTheme_NoTitle);
        } else {
            Timber.d("Night theme");
            setTheme(R.style.AppTheme_Night_NoTitle);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fills the @BindView fields and click handlers through MainActivity_ViewBinding, so it
        // must follow setContentView and precede any use of those fields.
        ButterKnife.bind(this);

        screens = new ArrayList<>();
        // Until the loader delivers, the adapter is not marked loaded, so the empty list yields a
        // single help page rather than the no-stops page.
        stopAdapter = new StopPagerAdapter(getSupportFragmentManager(), screens);

        pager = findViewById(R.id.pager);
        // Keeps up to 50 pages on each side alive, so swiping does not destroy and rebuild stop
        // fragments.
        pager.setOffscreenPageLimit(50);
        pager.setAdapter(stopAdapter);

        particleView = new ParticleView(this);
        particleContainer.addView(particleView);

        cloudView = new CloudView(this);
        cloudContainer.addView(cloudView);

        backgroundScroll = findViewById(R.id.paralaxbackground);
        backgroundScroll.setSmoothScrollingEnabled(true);
        backgroundScroll.setOnTouchListener((v, event) -> true);

        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // Example: pager width 1080, position 2 and 540 px into the swipe gives 2160 + 540
                // = 2700, so the background scrolls to 900. It moves at a third of the pager's
                // speed, and a settled page (0 offset pixels) leaves it where it is.
                scrollOffset = pager.getWidth() * position;

                if (positionOffsetPixels != 0) {
                    final int newScrollPosition = scrollOffset + positionOffsetPixels;
                    backgroundScroll.scrollTo(newScrollPosition / 3, 0);
                }

                // With no screens the pages are no-stops at 0 and help at 1; the buttons stay
                // hidden on both and the sensors run only on the help page.
                if (screens.size() == 0) {
                    animateEditButtons(false);
                    if (position == 0) {
                        if (tiltController != null) {
                            Timber.d("Sensors killed");
                            tiltController.stop();
                        }
                        tiltController = null;
                    } else if (position == 1) {
                        Timber.d("Sensors activated");
                        // onPageScrolled fires many times per swipe, so any running controller is
                        // stopped before being replaced, or its sensor listeners would stay
                        // registered.
                        if (tiltController != null) tiltController.stop();
                        sensorManager = (SensorManager) getApplication().getSystemService(SENSOR_SERVICE);
                        tiltController = new TiltScrollController(sensorManager, new TiltScrollListener());
                        tiltController.start();
                    }
                } else if (position == screens.size()) {
                    animateEditButtons(false);
                    //On the help page, so start the sensors
                    Timber.d("Sensors activated");
                    if (tiltController != null) tiltController.stop();
                    sensorManager = (SensorManager) getApplication().getSystemService(SENSOR_SERVICE);
                    tiltController = new TiltScrollController(sensorManager, new TiltScrollListener());
                    tiltController.start();
                } else {
                    if (tiltController != null) {
                        Timber.d("Sensors killed");
                        tiltController.stop();
                    }
                    tiltController = null;
                    animateEditButtons(true);
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // Saved so onLoadFinished can reopen this page after the activity is recreated.
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putInt("lastPageSelected", position);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        }
        );

        indicator.notifyDataSetChanged();

    }

    /**
     * Helper method to animate buttons on and off the screen
     * @param showButton true if buttons should be shown
     */
    private void animateEditButtons(final boolean showButton) {
        // Both directions run for 500 ms. Showing overshoots back to y 0 at full opacity, and
        // hiding pulls back before dropping 500 px and fading out.
        if (showButton) {
            //Slide the buttons on to the screen
            editButton.animate()
                      .setDuration(500)
                      .alpha(1.0f)
                      .setInterpolator(new OvershootInterpolator())
                      .translationY(0);
        } else {
            //Slide the buttons off the screen
            editButton.animate()
                      .setDuration(500)
                      .alpha(0)
                      .setInterpolator(new AnticipateInterpolator())
                      .translationY(500f);
        }
    }

    /**
     * Nudges the background along while the tilt sensors are active
     */
    public void scrollBackground() {
        // The null check limits the nudging to the help page; each tilt event moves the background
        // 2 px with a smooth scroll.
        if (tiltController != null) {
            backgroundScroll.smoothScrollBy(2, 0);
        }
    }

    @OnClick(R.id.action_editStops)
    public void editStopsClicked(final View view) {
        Intent intent = new Intent(MainActivity.this,
                                   ManageStopsActivity.class);

        // If the target activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OnClick(R.id.action_addStop)
    public void addStopClicked(final View view) {
        Intent intent = new Intent(MainActivity.this, FindStopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        //Register the sensors
        if (tiltController != null) {
            // stop() reset its calibration, so the first two sensor events after this set a new
            // reference azimuth.
            tiltController.start();
        }

        final View cityOneView = findViewById(R.id.cityViewOne);
        final View cityTwoView = findViewById(R.id.cityViewTwo);

        //Don't show the city views in landscape

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // INVISIBLE rather than GONE, so the city views keep their space in the layout.
            cityOneView.setVisibility(View.INVISIBLE);
            cityTwoView.setVisibility(View.INVISIBLE);
        } else {
            cityOneView.setVisibility(View.VISIBLE);
            cityTwoView.setVisibility(View.VISIBLE);
        }
        // restartLoader runs the query again on every resume, so stops added or edited in the
        // other activities show up when returning.
        getSupportLoaderManager()
                .restartLoader(
                        1,
                        null,
                        this
                );


        //Fetch the weather
        final WeatherApi weatherApi = WeatherApi.getInstance();
        requestQueue = Volley.newRequestQueue(this);
        // The request runs asynchronously, and its listeners configure the particle and cloud
        // views when it finishes.
        requestQueue.add(weatherApi.requestWeather(getWeatherListener(), getWeatherErrorListener()));


        timeOfDay = TimeOfDay.getInstance()
                             .getPeriod();

        if (timeOfDay == 0) {
            btnAddStop.setColorNormalResId(R.color.dayTime);
            btnAddStop.setColorPressedResId(R.color.nightTime);

            btnEditStops.setColorNormalResId(R.color.dayTime);
            btnEditStops.setColorPressedResId(R.color.nightTime);

            findViewById(R.id.mainlayout)
                    .setBackgroundResource(R.drawable.day_gradient);
            ((ImageView) findViewById(R.id.cityViewOne)).setImageResource(R.drawable.citydayone);
            ((ImageView) findViewById(R.id.cityViewTwo)).setImageResource(R.drawable.citydaytwo);
            // Dropping starView on a day resume means startStars below is skipped.
            starContainer.setVisibility(View.GONE);
            if (starView != null) {
                starView.setVisibility(View.GONE);
                starView = null;
            }
        } else {
            btnAddStop.setColorNormalResId(R.color.nightTime);
            btnAddStop.setColorPressedResId(R.color.dayTime);

            btnEditStops.setColorNormalResId(R.color.nightTime);
            btnEditStops.setColorPressedResId(R.color.dayTime);

            starContainer.setVisibility(View.VISIBLE);

            // Old star views are cleared first, so repeated night resumes do not stack more than
            // one StarView.
            starContainer.removeAllViews();
            starView = new StarView(this);
            starContainer.addView(starView);
            starView.setNumStars(100);
            findViewById(R.id.mainlayout)
                    .setBackgroundResource(R.drawable.night_gradient);
            ((ImageView) findViewById(R.id.cityViewOne)).setImageResource(R.drawable.citynightone);
            ((ImageView) findViewById(R.id.cityViewTwo)).setImageResource(R.drawable.citynighttwo);
        }

        if (particleView != null) {
            particleView.startParticles();
            // Particles restart at zero opacity and fade in with the default animation duration.
            particleView.setAlpha(0f);
            particleView.animate()
                        .alpha(1f);
        }

        if (cloudView != null) {
            cloudView.startClouds();
        }

        if (starView != null) {
            starView.startStars();
        }

        backgroundScroll.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                       @Override
                                                       public void onGlobalLayout() {
                                                           // Waiting for global layout ensures the measured
                                                           // height is known. The listener removes itself so
                                                           // the slide runs once per resume, and below KitKat
                                                           // the body is skipped and no slide happens.
                                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                               backgroundScroll.getViewTreeObserver()
                                                                      .removeOnGlobalLayoutListener(this);

                                                               //Slide the background up into place
                                                               backgroundScroll.setTranslationY(backgroundScroll.getMeasuredHeight());
                                                               // Starting one full height below its place, the
                                                               // background rises to 0 after 600 ms over 2 s with a
                                                               // gentle overshoot.
                                                               backgroundScroll.animate()
                                                                      .setStartDelay(600)
                                                                      .setDuration(2000)
                                                                      .translationY(0)
                                                                      .setInterpolator(new OvershootInterpolator(0.5f))
                                                                      .start();
                                                           }
                                                       }
                                                   }
                                  );

        cloudView.getViewTreeObserver()
                 .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                        cloudView.getViewTreeObserver()
                                                               .removeOnGlobalLayoutListener(this);

                                                        //Fade the clouds in
                                                        cloudView.setAlpha(0f);
                                                        // The clouds start transparent and fade in over 2 s
                                                        // after a 300 ms delay, under the same KitKat guard.
                                                        cloudView.animate()
                                                               .setDuration(2000)
                                                               .setStartDelay(300)
                                                               .alpha(1.0f)
                                                               .start();
                                                    }
                                                }
                                            }
                           );

    }

    public Response.Listener<WeatherObject> getWeatherListener() {
        return new Response.Listener<WeatherObject>() {
            @Override
            public void onResponse(WeatherObject response) {
                int heightPixels = getResources().getDisplayMetrics().heightPixels;

                // Each matching weather entry overrides the previous one, so the last match wins,
                // and ids not listed leave the particles unchanged. Example: heightPixels 1920 and
                // id 310 give configure(true, 384, 1) with 200 particles, while id 502 gives
                // configure(true, 960, 3) with 500, because integer division truncates.
                for (Weather w : response.getWeather()) {
                    // Inclusive range, so 300 and 321 both take this branch.
                    if (w.getId() >= 300 && w.getId() <= 321) {
                        //Rain
                        particleView.configure(true, heightPixels / 5, heightPixels / 1000);
                        particleView.setNumParticles(200);
                    } else if (w.getId() == 500 || w.getId() == 501 || w.getId() == 511 || w.getId() == 520 || w.getId() == 531) {
                        //Rain
                        particleView.configure(true, heightPixels / 3, heightPixels / 500);
                        particleView.setNumParticles(100);
                    } else if (w.getId() == 502 || w.getId() == 503 || w.getId() == 504 || w.getId() == 521 || w.getId() == 522) {
                        //Rain
                        particleView.configure(true, heightPixels / 2, heightPixels / 500);
                        particleView.setNumParticles(500);
                    } else if (w.getId() == 600 || w.getId() == 611 || w.getId() == 612 || w.getId() == 615 || w.getId() == 620) {
                        //Snow
                        particleView.configure(false, heightPixels / 30, heightPixels / 125);
                        particleView.setNumParticles(75);
                    } else if (w.getId() == 601 || w.getId() == 602 || w.getId() == 616 || w.getId() == 621 || w.getId() == 622) {
                        //Snow
                        particleView.configure(false, heightPixels / 25, heightPixels / 125);
                        particleView.setNumParticles(500);
                    }
                }
                final Clouds clouds = response.getClouds();
                //Set night or day
                if (timeOfDay == 0) {
                    cloudView.setTimeOfDay(false);
                } else {
                    cloudView.setTimeOfDay(true);
                }

                //Show clouds in a range between 20-60 and 60+ % (respectively)
                if (clouds.getAll() >= 20 && clouds.getAll() <= 60) {
                    cloudView.setNumClouds(4);
                } else if (clouds.getAll() > 60) {
                    cloudView.setNumClouds(10);
                }
            }
        };
    }

    public Response.ErrorListener getWeatherErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the error carries no network response, the exception from reading its data is
                // caught below and logged as unknown.
                try {
                    Timber.e(error, new String(error.networkResponse.data, "utf-8"));
                } catch (Exception e) {
                    Timber.e(e, "Unknown error fetching weather");
                }
            }
        };
    }

    /**
     * Stops animations, sensors and the weather queue but keeps tiltController, so onResume can
     * restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (particleView != null) {
            particleView.stopParticles();
        }

        if (cloudView != null) {
            cloudView.stopClouds();
        }

        if (starView != null) {
            starView.stopStars();
        }

        if (tiltController != null) {
            tiltController.stop();
        }

        // onResume makes a new queue for the next weather request.
        requestQueue.stop();
    }

    public int getTimeOfDay() {
        // Set only in onResume, so it stays 0 until the first resume.
        return timeOfDay;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by screenOrder so the page order matches the order the user saved.
        if (id == 1) {
            return new CursorLoader(
                    this,
                    MyDublinBusContract.Screens.contentUri,
                    MyDublinBusContract.Screens.columns,
                    null,
                    null,
                    "screenOrder ASC"
            );
        }
        // Any other loader id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        //Returns the saved list of screens
        final ArrayList<ScreenInformation> screenInformations = new ArrayList<>();

        // Rewound first, since a cursor delivered again when the activity restarts has been read
        // already; then this visits every row. An empty cursor yields an empty list, and the
        // adapter then shows the no-stops and help pages.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            screenInformations.add(ScreenInformation.fromCursor(data));
        }

        // Replaced before the adapter update, so the page listener measures positions against the
        // new list size.
        screens = screenInformations;
        stopAdapter.updateScreens(screenInformations);
        indicator.notifyDataSetChanged();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int lastPageSelected = prefs.getInt("lastPageSelected", 0);

        // The saved page may equal the list size, which is the help page. Example: with 2 screens
        // a saved 2 opens help and a saved 3 falls back to 0. With no screens any saved value
        // above 0 resets to 0.
        pager.setCurrentItem(lastPageSelected > screenInformations.size() ? 0 : lastPageSelected, false);

        // An intent naming a stop overrides the restored page with that stop's page.
        if (getIntent().hasExtra("com.tapadpp.mydublinbus.stop_name")) {
            final Bundle stopScreenExtras = getIntent().getExtras();
            assert stopScreenExtras != null;

            final String stopName = stopScreenExtras.getString("com.tapadpp.mydublinbus.stop_name");

            //Falls back to the first page when no screen has that name
            int stopIndex = 0;
            // Names are compared ignoring case, and the first matching screen wins.
            for (int i = 0; i < screenInformations.size(); i++) {
                assert stopName != null;
                if (stopName.equalsIgnoreCase(screenInformations.get(i)
                                                                .getScreenName())) {
                    stopIndex = i;
                    break;
                }
            }
            pager.setCurrentItem(stopIndex, false);
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 1) {
            // The list is cleared in every case, but the adapter is left alone while the activity
            // is being destroyed, finishing or recreated for a configuration change.
            screens = new ArrayList<>();
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) || isFinishing() || isChangingConfigurations()) {
                return;
            }
            stopAdapter.updateScreens(screens);
        }
    }

    /**
     * Inner class, so each instance holds the activity and forwards every tilt event to
     * scrollBackground.
     */
    public class TiltScrollListener implements TiltScrollController.ScrollListener {

        @Override
        public void onTiltScroll() {
            scrollBackground();
        }
    }

}
