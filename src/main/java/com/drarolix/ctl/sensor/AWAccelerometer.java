/*
 * Tracks device motion from the default accelerometer while enabled. Each reading is stored raw,
 * then a low-pass gravity estimate is subtracted, and the remaining motion updates per-axis peaks.
 * The amplitude is the length of the peak vector, and shaking is a flag based on the latest
 * motion. enable registers or unregisters this listener, and callers poll isReady, getValues,
 * getAmplitude and isShaking.
 */
package com.drarolix.ctl.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.drarolix.ctl.util.AWTools;

public class AWAccelerometer implements SensorEventListener {
	/**
	 * Gravity estimate per axis, starting at zero, so the first readings count mostly as motion: a
	 * first x of 10 gives a gravity of 1 and a motion of 9.
	 */
	float[] gravity = new float[3];
	float[] peak = new float[3];
	/**
	 * Previous motion value per axis, which updatePeak uses to spot a change of direction.
	 */
	float[] lastDelta = new float[3];
	float amplitude = 0;
    float[] rawValues = new float[3];
	int startTime;

  	private SensorManager sensorManager;
  	private Sensor accelerometer;

	private boolean shaking = false;
	private boolean enabled;
	// Set by the first reading after the sensor was enabled
	private boolean ready;
	
	public AWAccelerometer() {
        // If a NullPointerException occurs, it is swallowed and both fields stay null.
        try {
        sensorManager = (SensorManager) AWTools.getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } catch(NullPointerException e) {
        }
	}
	
	/**
	 * Weight given to each new reading: a gravity of 9.0 and a reading of 10.0 give 0.1*10 + 0.9*9
	 * = 9.1.
	 */
	float filterFactor = 0.1f;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
            rawValues[0] = x;
            rawValues[1] = y;
            rawValues[2] = z;
            ready = true;
            gravity[0] = (float)(filterFactor * x + gravity[0] * (1.0 - filterFactor));
			gravity[1] = (float)(filterFactor * y + gravity[1] * (1.0 - filterFactor));
			gravity[2] = (float)(filterFactor * z + gravity[2] * (1.0 - filterFactor));
            
			x -= gravity[0];
			y -= gravity[1];
			z -= gravity[2];
			
			peak[0] = updatePeak(peak[0],lastDelta[0],x);
			peak[1] = updatePeak(peak[1],lastDelta[1],y);
			peak[2] = updatePeak(peak[2],lastDelta[2],z);
			
			lastDelta[0] = x;
			lastDelta[1] = y;
			lastDelta[2] = z;
			
			amplitude = (float) Math.sqrt(peak[0]*peak[0]+peak[1]*peak[1]+peak[2]*peak[2]);
            
            // True only when all three axes show non-zero motion, so an exact zero on any one axis
            // clears it.
            shaking = (x!=0 && y!=0 && z!=0);
		}
	}

	/**
	 * Changes the peak only when none is held or when the held peak and lastDelta differ in sign.
	 * It then takes lastDelta if the new delta is smaller in lastDelta's direction, meaning
	 * lastDelta was a turning point. For example, peak 0, lastDelta 2 and delta 1 give last 1 and
	 * v 1, and since 1 < 2 the peak becomes 2; lastDelta -3 and delta -1 give v 1 < 3, so the peak
	 * becomes -3.
	 */
	private static float updatePeak(float peak,float lastDelta,float delta) {
		if (peak==0 || peak*lastDelta < 0) {
			float last = (lastDelta<0 ? -1 : 1);
			float v = delta * last;
			if (v < last*lastDelta) {
				peak = lastDelta;				
			}
		}
		return peak;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	
	}

	public final boolean isShaking() { return shaking; }

	public final boolean isReady() { return ready; }

	public int enable(boolean enable)
	{
		int result=0;
		if(enable && !enabled)
		{
			// If registration is refused, the result is -1 and the state stays disabled.
			if(!sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME))
			{
				result=-1;
			}
			else
			{
				// Amplitude and readiness are reset, but peak and gravity keep their values from
				// earlier sessions.
				amplitude=0;
				ready = false;
				startTime = AWTools.elapsedTicks();
				enabled = true;
			}
		}
		else if(!enable&&enabled)
		{
			sensorManager.unregisterListener(this);
			enabled=false;
		}
		// Returns 0 on success, and also when the current state already matches the request.
		return result;
	}

	public void getValues(float[] inFA)
	{
        // The caller's array needs at least three slots, and the values are zero until the first
        // reading arrives.
        inFA[0] = rawValues[0];
        inFA[1] = rawValues[1];
        inFA[2] = rawValues[2];
	}

	public float getAmplitude()
	{
		return amplitude;
	}	
}
