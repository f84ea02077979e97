/*
 * Declares one ServiceType constant per system service, each carrying the Context service name as
 * its key and the manager type as its type parameter. An implementation of getSystemService can
 * read getKey() and return the result already typed as that manager, so callers need no casts.
 */
package com.nu.art.infra.android.core.interfaces;

import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Typed access to Context system services: each ServiceType pairs a Context.*_SERVICE name with
 * the class of its manager.
 */
public interface _SystemServices {

	ServiceType<InputMethodManager> InputMethodService = new ServiceType<>(Context.INPUT_METHOD_SERVICE);

	ServiceType<NotificationManager> NotificationService = new ServiceType<>(Context.NOTIFICATION_SERVICE);

	ServiceType<ConnectivityManager> ConnectivityService = new ServiceType<>(Context.CONNECTIVITY_SERVICE);

	ServiceType<SensorManager> SensorService = new ServiceType<>(Context.SENSOR_SERVICE);

	ServiceType<PowerManager> PowerService = new ServiceType<>(Context.POWER_SERVICE);

	ServiceType<AudioManager> AudioService = new ServiceType<>(Context.AUDIO_SERVICE);

	ServiceType<BluetoothManager> BluetoothService = new ServiceType<>(Context.BLUETOOTH_SERVICE);

	<Service> Service getSystemService(ServiceType<Service> serviceType);

	final class ServiceType<Service> {

		private final String key;

		/**
		 * Nested-class private members are reachable anywhere inside the enclosing interface, so
		 * new ServiceTypes can be made only there; the seven constants above are the full set.
		 */
		private ServiceType(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}
