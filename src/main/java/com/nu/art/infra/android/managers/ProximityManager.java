/*
 * Keeps the screen driven by the proximity sensor and reports near and far changes to
 * ProximityListener. register acquires a proximity screen-off wake lock and subscribes to the
 * sensor; unregister undoes both. The wake lock's held state serves as the registration flag.
 * onSensorChanged drops readings equal to the last one that produced an event, and otherwise
 * dispatches near or far.
 */
package com.nu.art.infra.android.managers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;

public class ProximityManager
	extends BaseManager
	implements SensorEventListener
{

	// ######################## Private Members ########################

	private Sensor mProximitySensor;

	private SensorManager mSensorManager;

	private PowerManager.WakeLock mProxWakeLock;

	/**
	 * Last reading that produced an event. Because it starts at 0, a first reading of 0 dispatches
	 * nothing.
	 */
	float previousValue = 0;

	@Override
	protected void init()
	{
		mSensorManager = getSystemService(SensorService);
		mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		PowerManager powerService = getSystemService(PowerService);
		mProxWakeLock = powerService.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity_wake_lock");
	}

	// ######################## Public API Methods ########################

	public boolean isRegistered()
	{
		// The wake lock doubles as the registration flag, so calling register twice neither
		// acquires the lock twice nor adds a second listener.
		return mProxWakeLock.isHeld();
	}

	public void register()
	{
		if (isRegistered())
			return;

		mProxWakeLock.acquire();
		mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregister()
	{
		if (isRegistered())
			mProxWakeLock.release();

		// The listener is unregistered even when the lock was not held.
		mSensorManager.unregisterListener(this, mProximitySensor);
	}

	// ######################## Inter Class API ########################

	public interface ProximityListener
	{

		void onNear();

		void onFar();
	}

	// ######################## Sensor Event Listener ########################

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		logInfo("Got a sensor event: " + event.values[0] + " centimeters");
		if (event.values[0] == previousValue)
		{
			return;
		}
		// Readings under the sensor's maximum range count as near. With a range of 5, a reading of
		// 0 dispatches near and a reading of 5 dispatches far.
		if (event.values[0] < event.sensor.getMaximumRange())
		{
			dispatchNearEvent();
		}
		else
		{
			dispatchFarEvent();
		}

		previousValue = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor,
																int accuracy)
	{

	}

	// ######################## Listener Dispatch Events ########################

	private void dispatchFarEvent()
	{
		dispatchEvent("On Far", ProximityListener.class, new Processor<ProximityListener>()
		{
			@Override
			public void process(ProximityListener listener)
			{
				listener.onFar();
			}
		});
	}

	private void dispatchNearEvent()
	{
		dispatchEvent("On Near", ProximityListener.class, new Processor<ProximityListener>()
		{
			@Override
			public void process(ProximityListener listener)
			{
				listener.onNear();
			}
		});
	}
}
