/*
 * Tracks Bluetooth adapter, headset-audio and SCO state and relays each change to registered
 * listeners. init looks up the adapter, seeds the initial states, then registers a broadcast
 * receiver and a headset profile proxy. Broadcasts pass through BluetoothReceiver into state
 * handlers that update the fields and dispatch events. Voice-recognition requests wait in a queue
 * until the headset proxy binds, then run against it, and fall back to SCO if the headset refuses.
 * One-shot SCO and headset-audio listeners are kept in fields, called once on the matching state,
 * then cleared. scoStateToIgnore swallows one matching SCO dispatch to BluetoothStateListener.
 */
package com.nu.art.infra.android.managers.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.BaseReceiver;
import com.nu.art.infra.android.interfaces.Function;
import com.nu.art.infra.android.interfaces.Processor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BluetoothModule
	extends BaseManager {

	/**
	 * Request code passed to startActivityForResult when asking the user to turn Bluetooth on, so
	 * the calling activity's result handler can recognise the reply.
	 */
	private static final int REQUEST_ENABLE_BT = 101;

	private BluetoothAdapter btAdapter;

	private AudioManager audioManager;

	private BT_AdapterState adapterState;

	private BT_HEADSET_State headsetState;

	private BT_SCO_State scoState;

	/**
	 * One SCO state whose next dispatch to BluetoothStateListener is swallowed; it is cleared once
	 * it matches, and the one-shot SCO listeners still see that state.
	 */
	private BT_SCO_State scoStateToIgnore;

	/**
	 * The one-shot fields are each invoked at most once on the matching state and then nulled, so
	 * every new request must set them again.
	 */
	private OnHeadsetAudioConnectedListener headsetAudioConnectedListener;

	private OnHeadsetAudioDisconnectedListener headsetAudioDisconnectedListener;

	private OnScoConnectedListener scoConnectedListener;

	private OnScoDisconnectedListener scoDisconnectedListener;

	private BluetoothHeadset btHeadset;

	/**
	 * Looked up by reflection in init; if the lookup fails it stays null and isDeviceConnected
	 * reports false for every device.
	 */
	private Method isConnectedMethod;

	private BluetoothDevice lastConnectedDevice;

	/**
	 * Voice-recognition work queued while btHeadset is null; onServiceConnected runs it in order
	 * and then clears it.
	 */
	private ArrayList<Runnable> onHeadsetDetectedRunnable = new ArrayList<>();

	@Override
	protected void init() {
		// Without an adapter only the audio manager is set, and no receiver is registered.
		audioManager = getSystemService(AudioService);
		if (!isBluetoothDevice())
			return;

		// The first Disconnected SCO dispatch after startup is kept from BluetoothStateListener.
		setScoStateToIgnore(BT_SCO_State.Disconnected);
		// No device is passed because this state is read from the adapter directly, not from a
		// broadcast.
		setAdapterState(BT_AdapterState.getState(btAdapter.getState()), null);

		try {isConnectedMethod = BluetoothDevice.class.getMethod("isConnected");} catch (NoSuchMethodException e) {logError("There is no isConnected method: ", e);}

		// Seeded from the audio manager so getScoState is meaningful before any SCO broadcast
		// arrives.
		scoState = audioManager.isBluetoothScoOn() ? BT_SCO_State.Connected : BT_SCO_State.Disconnected;

		registerBluetoothReceiver();
		registerProfileListener();
	}

	private void registerBluetoothReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		getApplication().registerReceiver(new BluetoothReceiver(), filter);
	}

	private void registerProfileListener() {
		// Binding is asynchronous; until onServiceConnected runs, btHeadset stays null and
		// voice-recognition requests are queued.
		btAdapter.getProfileProxy(getApplication(), new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (profile != BluetoothProfile.HEADSET)
					return;

				btHeadset = (BluetoothHeadset) proxy;

				List<BluetoothDevice> connectedDevices = btHeadset.getConnectedDevices();
				// Only the first connected headset is remembered; an empty list leaves null, which
				// isHeadsetAudioConnected then passes to the proxy.
				lastConnectedDevice = connectedDevices.isEmpty() ? null : connectedDevices.get(0);

				// Queued requests run now that btHeadset is set; clearing afterwards makes each
				// run once.
				for (Runnable runnable : onHeadsetDetectedRunnable) {
					runnable.run();
				}
				onHeadsetDetectedRunnable.clear();
			}

			@Override
			public void onServiceDisconnected(int profile) {
				// Once the proxy drops, new voice-recognition requests are queued again until it
				// reconnects.
				if (profile == BluetoothProfile.HEADSET)
					btHeadset = null;
			}
		}, BluetoothProfile.HEADSET);
	}

	private boolean isBluetoothDevice() {
		// API 18 and above read the adapter from the Bluetooth system service; older releases use
		// the static default adapter. Either may give null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			btAdapter = getSystemService(BluetoothService).getAdapter();
		} else
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		return btAdapter != null;
	}

	public boolean isBluetoothEnabled() {
		return !(btAdapter == null
				 || !btAdapter.isEnabled());
	}

	public Set<BluetoothDevice> getBondedDevices() {
		// An empty set is returned instead of null, both without an adapter and when the adapter
		// gives no bonded set.
		if (btAdapter == null)
			return new HashSet<>();

		Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
		return bondedDevices == null ? new HashSet<>() : bondedDevices;
	}

	private boolean isDeviceConnected(BluetoothDevice device) {
		if (isConnectedMethod == null)
			return false;

		// Any reflection failure is logged and counted as not connected.
		try {return (Boolean) isConnectedMethod.invoke(device);} catch (Exception e) {logError("Could not invoke isConnectedMethod: ", e);}
		return false;
	}

	public BluetoothDevice[] getConnectedDevices() {
		// Only bonded devices whose reflected isConnected returns true are kept.
		return Tools.filter(BluetoothDevice.class, new Function<BluetoothDevice, Boolean>() {
			@Override
			public Boolean map(BluetoothDevice device) {
				return isDeviceConnected(device);
			}
		}, Tools.toArray(getBondedDevices(), BluetoothDevice.class));
	}

	public boolean hasConnectedDevices() {
		return getConnectedDevices().length > 0;
	}

	public boolean isBluetoothProfileConnected(int profile) {
		// btAdapter must be non-null here.
		return BluetoothAdapter.STATE_CONNECTED == btAdapter.getProfileConnectionState(profile);
	}

	public void enableBluetooth(Activity activity) {
		if (isBluetoothEnabled())
			return;

		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}

	public void startSco() {
		// SCO is requested only with a connected bonded device and a connected headset profile; on
		// either early return no listener is notified, so a pending scoConnectedListener stays
		// set.
		if (getConnectedDevices().length == 0)
			return;

		if (!isBluetoothProfileConnected(BluetoothProfile.HEADSET))
			return;

		// With SCO already on, Connected is dispatched directly so the one-shot listener still
		// fires.
		if (audioManager.isBluetoothScoOn()) {
			scoState = BT_SCO_State.Connected;
			dispatchScoStateChanged("SCO State == " + scoState, scoState);
			return;
		}
		logInfo("Setting bluetooth SCO ON");
		// The resulting Connected state is reported later through ACTION_SCO_AUDIO_STATE_UPDATED,
		// handled by BluetoothReceiver.
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
	}

	public void startSco(OnScoConnectedListener listener) {
		// Set before starting, so the direct dispatch inside startSco can reach it; it replaces
		// any earlier pending listener.
		scoConnectedListener = listener;
		startSco();
	}

	public void stopSco() {
		// With SCO already off, Disconnected is dispatched directly so the one-shot listener still
		// fires; otherwise the broadcast reports it.
		if (!audioManager.isBluetoothScoOn()) {
			scoState = BT_SCO_State.Disconnected;
			dispatchScoStateChanged("SCO State == " + scoState, scoState);
			return;
		}
		logInfo("Setting bluetooth SCO OFF");
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
	}

	public void stopSco(OnScoDisconnectedListener listener) {
		scoDisconnectedListener = listener;
		stopSco();
	}

	private void onScoStateChanged(BT_SCO_State newState) {
		// The message shows both states, for example "SCO State Changed: Connected =>
		// Disconnected".
		String message = "SCO State Changed: " + scoState + " => " + newState;
		scoState = newState;
		logInfo(message);

		dispatchScoStateChanged(message, scoState);
	}

	private void onBluetoothHeadsetStateChanged(BT_HEADSET_State newState, BluetoothDevice device) {
		String message = "Bluetooth Headset Audio State Changed(" + device + "): " + headsetState + " => " + newState;
		headsetState = newState;
		logInfo(message);

		// The one-shot listener runs first and is cleared, then all OnHeadsetAudio listeners get
		// the event; other states only update the field and log.
		switch (headsetState) {
			case Disconnected:
				if (headsetAudioDisconnectedListener != null) {
					headsetAudioDisconnectedListener.onBluetoothHeadsetAudioDisconnected();
					headsetAudioDisconnectedListener = null;
				}
				dispatchHeadsetAudioDisconnected();
				break;
			case Connected:
				if (headsetAudioConnectedListener != null) {
					headsetAudioConnectedListener.onBluetoothHeadsetAudioConnected();
					headsetAudioConnectedListener = null;
				}
				dispatchHeadsetAudioConnected();
				break;
		}
	}

	public void setScoStateToIgnore(BT_SCO_State scoStateToIgnore) {
		this.scoStateToIgnore = scoStateToIgnore;
	}

	private void setAdapterState(BT_AdapterState newState, BluetoothDevice device) {
		String message = "Adapter State Changed: " + adapterState + " => " + newState;
		adapterState = newState;

		dispatchAdapterStateChanged(message, adapterState, device);
	}

	public BT_SCO_State getScoState() {
		return scoState;
	}

	public boolean isBluetoothScoOn() {
		return getSystemService(AudioService).isBluetoothScoOn();
	}

	private class BluetoothReceiver
		extends BaseReceiver {

		@Override
		protected void onReceive(Intent intent) {
			String action = intent.getAction();

			// Null for broadcasts that carry no device extra.
			final BluetoothDevice device = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);

			switch (action) {
				case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: //Adapter
					// A missing extra is read as disconnected; the SCO and headset cases below
					// default the same way.
					int state = BluetoothAdapter.STATE_DISCONNECTED;
					state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state);
					setAdapterState(BT_AdapterState.getState(state), device);
					break;

				case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: // SCO
					// This local shadows the scoState field, which onScoStateChanged updates.
					int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
					scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, scoState);
					onScoStateChanged(BT_SCO_State.getState(scoState));
					break;

				case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT:
					Bundle extras = intent.getExtras();
					// Vendor headset events are only logged.
					logDebug("VENDOR SPECIFIC EXTRA: " + extras.getString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD) + " - " + Arrays.toString((Object[]) extras.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS)));
					break;

				case BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED: // HEADSET
					int headsetState = BluetoothHeadset.STATE_AUDIO_DISCONNECTED;
					BluetoothDevice headset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					headsetState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, headsetState);
					onBluetoothHeadsetStateChanged(BT_HEADSET_State.getState(headsetState), headset);
					break;
			}
		}
	}

	/**
	 * Queued until the headset proxy binds. If audio is already connected, the listener is called
	 * at once. If voice recognition starts, the audio state broadcast notifies
	 * headsetAudioConnectedListener, which is set only for that path. Otherwise SCO is started
	 * instead.
	 */
	public void startVoiceRecognition(final OnHeadsetAudioConnectedListener listener, final BluetoothDevice device) {
		// Runs on the proxy, so it must not run before btHeadset is set.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (btHeadset.isAudioConnected(device)) {
					listener.onBluetoothHeadsetAudioConnected();
					return;
				}

				// Set before the call so a broadcast during voice-recognition start finds it;
				// nulled on failure so the SCO fallback alone notifies the caller.
				headsetAudioConnectedListener = listener;
				if (btHeadset.startVoiceRecognition(device))
					return;

				headsetAudioConnectedListener = null;
				// The caller is notified when SCO reaches Connected, either by broadcast or at
				// once if SCO is already on.
				startSco(new OnScoConnectedListener() {
					@Override
					public void onScoConnected() {
						listener.onBluetoothHeadsetAudioConnected();
					}
				});
			}
		};

		// Runs now if the proxy is bound, else later in onServiceConnected.
		if (btHeadset == null)
			onHeadsetDetectedRunnable.add(run);
		else
			run.run();
	}

	/**
	 * The listener may be null. It is called after the audio state broadcast or after the SCO
	 * fallback disconnects, and headsetAudioDisconnectedListener is set only for the former.
	 */
	public void stopVoiceRecognition(final OnHeadsetAudioDisconnectedListener listener, final BluetoothDevice device) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				headsetAudioDisconnectedListener = listener;
				if (btHeadset.stopVoiceRecognition(device))
					return;

				headsetAudioDisconnectedListener = null;
				// Keeps the coming Disconnected from BluetoothStateListener while the one-shot SCO
				// listener still receives it.
				setScoStateToIgnore(BT_SCO_State.Disconnected);
				stopSco(new OnScoDisconnectedListener() {
					@Override
					public void onScoDisconnected() {
						if (listener != null)
							listener.onBluetoothHeadsetAudioDisconnected();
					}
				});
			}
		};

		if (btHeadset == null)
			onHeadsetDetectedRunnable.add(run);
		else
			run.run();
	}

	public BluetoothDevice getLastConnectedDevice() {
		return lastConnectedDevice;
	}

	public boolean isHeadsetAudioConnected() {
		// lastConnectedDevice may be null here.
		return btHeadset != null && btHeadset.isAudioConnected(lastConnectedDevice);
	}

	public boolean hasDeviceContains(String string) {
		for (BluetoothDevice device : getConnectedDevices()) {
			// A case-sensitive substring match, checked only over connected bonded devices.
			if (device.getName().contains(string))
				return true;
		}
		return false;
	}

	public boolean hasDeviceInSco() {
		return isHeadsetAudioConnected();
	}

	/**
	 * Connected and Disconnected update lastConnectedDevice; any other ACL state leaves it and is
	 * only dispatched.
	 */
	void onAclStateChanged(BluetoothDevice device, BT_ACL_State aclState) {
		if (aclState == BT_ACL_State.Connected)
			lastConnectedDevice = device;
		if (aclState == BT_ACL_State.Disconnected)
			lastConnectedDevice = null;

		dispatchDeviceAclStateChanged(device, aclState);
	}

	private void dispatchAdapterStateChanged(String message, final BT_AdapterState state, final BluetoothDevice device) {
		dispatchEvent(message, BluetoothStateListener.class, new Processor<BluetoothStateListener>() {
			@Override
			public void process(BluetoothStateListener listener) {
				listener.onAdapterStateChanged(state, device);
			}
		});
	}

	private void dispatchScoStateChanged(String message, final BT_SCO_State state) {
		// One-shot listeners are called before the ignore check, so they fire even for a swallowed
		// state.
		notifyAnonymousListeners(state);

		// After init the ignored state is Disconnected: a Connected dispatch passes and keeps it,
		// while the next Disconnected dispatch clears it and goes no further.
		if (scoStateToIgnore != null && scoStateToIgnore == state) {
			scoStateToIgnore = null;
			return;
		}

		dispatchEvent(message, BluetoothStateListener.class, new Processor<BluetoothStateListener>() {
			@Override
			public void process(BluetoothStateListener listener) {
				listener.onScoStateChanged(state);
			}
		});
	}

	private void notifyAnonymousListeners(BT_SCO_State scoState) {
		switch (scoState) {
			case Disconnected:
				if (scoDisconnectedListener != null) {
					scoDisconnectedListener.onScoDisconnected();
					scoDisconnectedListener = null;
				}
				break;
			case Connected:
				if (scoConnectedListener != null) {
					scoConnectedListener.onScoConnected();
					scoConnectedListener = null;
				}
				break;
		}
	}

	private void dispatchDeviceAclStateChanged(final BluetoothDevice device, final BT_ACL_State state) {
		// Name and address are added to the log message only when a device is known.
		String message = device == null ? "Bluetooth Device ACL state = " + state : "Bluetooth Device " + device.getName() + "@" + device.getAddress() + " ACL state = " + state;
		dispatchEvent(message, BluetoothStateListener.class, new Processor<BluetoothStateListener>() {
			@Override
			public void process(BluetoothStateListener listener) {
				listener.onBluetoothDeviceStateChanged(device, state);
			}
		});
	}

	private void dispatchHeadsetAudioDisconnected() {
		// Broadcast to every OnHeadsetAudioDisconnectedListener, separate from the one-shot field
		// listener.
		dispatchManagerEvent("Bluetooth Headset audio disconnected", OnHeadsetAudioDisconnectedListener.class, new Processor<OnHeadsetAudioDisconnectedListener>() {
			@Override
			public void process(OnHeadsetAudioDisconnectedListener listener) {
				listener.onBluetoothHeadsetAudioDisconnected();
			}
		});
	}

	private void dispatchHeadsetAudioConnected() {
		dispatchManagerEvent("Bluetooth Headset audio connected", OnHeadsetAudioConnectedListener.class, new Processor<OnHeadsetAudioConnectedListener>() {
			@Override
			public void process(OnHeadsetAudioConnectedListener listener) {
				listener.onBluetoothHeadsetAudioConnected();
			}
		});
	}

	public void pairDevice(BluetoothDevice device) {
		try {
			logDebug("Pairing device: (" + device.getName() + " / " + device.getAddress() + ")");

			// createBond is reached by reflection; any failure is logged and the caller gets no
			// result.
			Method method = device.getClass().getMethod("createBond", (Class[]) null);
			logDebug("Pairing device: (" + device.getName() + " / " + device.getAddress() + ")");

			method.invoke(device, (Object[]) null);
			logDebug("Pairing finished.");
		} catch (Exception e) {logError(e);}
	}

	public void unpairDevice(BluetoothDevice device) {
		try {
			// removeBond is reached by reflection; failures are only logged.
			Method method = device.getClass().getMethod("removeBond", (Class[]) null);
			method.invoke(device, (Object[]) null);

		} catch (Exception e) {logError(e);}
	}
}
