package com.ralratra.licenta.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralratra.licenta.model.Data;

import java.util.ArrayList;

public class DataService extends Service implements SensorEventListener {

    private SensorManager sensorManager;
    private PowerManager.WakeLock wake;
    private Handler handler;
    private String TAG = DataService.class.getSimpleName();

    private ArrayList<Data> dataAccelerometru, dataGyroscope;
    private boolean triggerForAccelerometer, triggerForGyroscope;
    private PowerManager powerManager;

    /**
     * The lists exist before onCreate, so sensor callbacks never see them null.
     */
    public DataService() {

        dataAccelerometru = new ArrayList<>();
        dataGyroscope = new ArrayList<>();

        triggerForAccelerometer = false;
        triggerForGyroscope = false;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);


    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

        }

    }

    public void openScreen() {
        // Each run schedules the next one 15 seconds later, giving an endless loop until the
        // handler's callbacks are removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "openScreen");
                powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                wake = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
                // Acquiring turns the screen on; the lock is released at once, so the screen then
                // times out as usual.
                wake.acquire();
                wake.release();
                openScreen();
            }
        }, 15000);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The "RestartSensor" broadcast is sent before the listener is unregistered.
        Intent intent = new Intent("RestartSensor");
        sendBroadcast(intent);
        sensorManager.unregisterListener(this);
        handler.removeCallbacksAndMessages(null);
    }
}
