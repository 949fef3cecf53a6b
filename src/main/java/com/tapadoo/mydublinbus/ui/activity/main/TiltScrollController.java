package com.tapadoo.mydublinbus.ui.activity.main;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Controller class to monitor tilt sensors
 */
public class TiltScrollController implements SensorEventListener {
    /**
     * Fuses accelerometer and magnetometer readings into an orientation. After two calibration
     * samples it fires the listener on every event where orientation[0] is more than 2 below the
     * stored value.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private ScrollListener scrollListener;
    /**
     * Each event overwrites only its own sensor's array; the other keeps its last reading.
     */
    float[] gValues = new float[3];
    float[] mGeomagnetic = new float[3];
    float[] orientation = new float[3];
    float[] r = new float[9];
    private float lastAzimuth;
    private boolean calibrated = false;
    private int sampleCount = 0;

    public TiltScrollController(SensorManager sensorManager, ScrollListener scrollListener) {
        this.sensorManager = sensorManager;
        this.scrollListener = scrollListener;
        accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gValues, 0, 3);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
                break;
            default:
                break;
        }
        SensorManager.getRotationMatrix(r, null, gValues, mGeomagnetic);
        SensorManager.getOrientation(r, orientation);

        // Only the first two events after a start set lastAzimuth, and it is not updated afterwards.
        // Example: stored 1.0 fires on every event while orientation[0] is below -1.0.
        if (!calibrated) {
            //Index 0 is the azimuth
            lastAzimuth = orientation[0];
            //Two sample calibration: the second sample is kept as the last azimuth
            sampleCount++;
            if (sampleCount == 2) {
                calibrated = true;
            }
        } else {
            if (lastAzimuth - 2 > orientation[0]) {
                scrollListener.onTiltScroll();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void start() {
        // Every event from either sensor can fire the listener, so the scroll rate follows this
        // delivery rate.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Calibration starts again, so after a restart the first two events set a new reference.
        lastAzimuth = 0f;
        calibrated = false;
        sampleCount = 0;
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
    }

    public interface ScrollListener {
        void onTiltScroll();
    }
}
