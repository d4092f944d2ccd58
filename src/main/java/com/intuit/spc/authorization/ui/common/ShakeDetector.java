package com.intuit.spc.authorization.ui.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.intuit.spc.authorization.handshake.internal.Logger;

/**
 * Fires ShakeListener.onShakeEvent when the acceleration magnitude stays above the threshold for
 * longer than the duration, with gaps between readings no longer than the interval.
 * setEventTrigger must be called first, because every value starts at 0.
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager mSensorManager;
    private ShakeListener mShakeListener;

    // total acceleration required to invoke shake event
    private double mAccelerationThreshold;

    // number of milliseconds which must pass with acceleration beyond above threshold before event is fired
    //  and a threshold where it's no longer registering as a shake, to reset shake timing
    private int mShakeDuration;
    private int mShakeInterval;

    // timestamp pieces to track start of and since previous shake event and determine correct level of "shake events"
    private long mTimeShakeStart;
    private long mTimeShakeLast;

    /**
     * Determines the values used to detect the shake event
     * @param threshold as a double, total acceleration required to invoke shake event
     * @param duration as an int, number of milliseconds which must pass with acceleration beyond threshold before shake is possible
     * @param interval as an int, length of time where it's no longer registering as a shake, to reset shake timing
     */
    public void setEventTrigger(double threshold, int duration, int interval){
        mAccelerationThreshold = threshold;
        mShakeDuration = duration;
        mShakeInterval = interval;
    }

    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setShakeListener(ShakeListener shakeListener){
        mShakeListener = shakeListener;
    }

    /**
     * Starts the shake event listening
     */
    public void onResume(){
        // Call onPause for every onResume, or the listener stays registered with the
        // SensorManager.
        Sensor mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Pauses the shake event listening, to be done when NOT focused on a shake-event enabled window/dialog 
     */
    public void onPause(){
        mSensorManager.unregisterListener(this);
    }

    /**
     * Grab the accelerometer information based on the sensor chosen in onResume()
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0..2] are the accelerometer's x, y and z in m/s², and gravity is included.
        onSensorUpdate(event.values[0], event.values[1], event.values[2]);
    }

    /**
     * Reviews accelerometer inputs and sends a shake event if applicable, accounting for previous shake
     * events in order to determine new level (ex -- folling several shake events, folowing a fairly long
     * break, must re-shake several times to get shake events again)
     * @param x accelerometer value for x
     * @param y accelerometer value for y
     * @param z accelerometer value for z
     */
    public void onSensorUpdate(float x, float y, float z) {

        // calculate acceleration
        float acceleration = (float)Math.sqrt(x * x + y * y + z * z);

        // The magnitude includes gravity, about 9.8 at rest, so a threshold at or below that fires
        // without any shaking. For example, x=3, y=4, z=12 gives 13.
        if(acceleration > mAccelerationThreshold){
            long timeNow = System.currentTimeMillis();

            // A gap longer than mShakeInterval since the last strong reading starts a new shake
            // window. On the first reading mTimeShakeLast is 0, so a new window always starts.
            if(timeNow - mTimeShakeLast > mShakeInterval) {
                mTimeShakeStart = timeNow;
            }
            else if(timeNow - mTimeShakeStart > mShakeDuration){
                float duration = (timeNow - mTimeShakeStart);
                Logger.getInstance().logDebug("shake DETECTED! - total time="+(duration/1000.0F));
                // The window restarts after each event, so a continuous shake fires again after
                // roughly every mShakeDuration.
                mTimeShakeStart = timeNow;
                if(mShakeListener != null) {
                    // send Shake Event to listener
                    mShakeListener.onShakeEvent();
                }
            }
            // Updated only for readings above the threshold. Quiet readings leave it alone, so a
            // long enough quiet stretch resets the window.
            mTimeShakeLast = timeNow;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {    }

    /**
     * The interface used to trigger the shake event and will inform any implemented class about the new shake event.
     */
    public interface ShakeListener {
        void onShakeEvent();
    }
}
