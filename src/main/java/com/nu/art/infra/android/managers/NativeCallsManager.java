/*
 * Turns phone-state and outgoing-call broadcasts into call lifecycle events for
 * NativeCallsListener. PhonecallReceiver keeps the dialled number from the outgoing-call broadcast
 * and maps each phone-state string to a TelephonyManager constant. It then passes that constant to
 * onCallStateChanged, which compares it with lastState to choose an event. Ringing gives received.
 * Off-hook after ringing gives answered; off-hook from any other state gives outgoing started.
 * Idle after ringing gives missed; otherwise it gives an incoming or outgoing end. savedNumber,
 * callStartTime and isIncoming carry a call's details from one state to the next.
 */
package com.nu.art.infra.android.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;

import java.util.Date;

public final class NativeCallsManager
	extends BaseManager {

	/**
	 * Starts at idle, so a first idle broadcast is ignored as a repeat. Each new state is compared
	 * with it to pick the event.
	 */
	private int lastState = TelephonyManager.CALL_STATE_IDLE;

	// ######################## Private Members ########################

	private boolean isIncoming;

	/**
	 * Set on ringing and reset on off-hook, so an answered call's start is the answer time, not
	 * the ring time.
	 */
	private Date callStartTime;

	private boolean hasCalls;

	/**
	 * Filled from the outgoing-call broadcast or from the ringing number, and passed to the later
	 * off-hook and idle events.
	 */
	private String savedNumber;

	// ######################## Initialization ########################

	@Override
	protected void init() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction("android.intent.action.PHONE_STATE");

		getApplication().registerReceiver(new PhonecallReceiver(), intentFilter);
	}

	// ######################## Public Methods ########################

	public void onCallStateChanged(int state,
																 String number) {
		// A repeated broadcast of the same state produces no event.
		if (lastState == state) {
			return;
		}
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				isIncoming = true;
				hasCalls = true;
				callStartTime = new Date();
				savedNumber = number;
				dispatchManagerEvent("Native Call State Ringing", NativeCallsListener.class, new Processor<NativeCallsListener>() {

					@Override
					public void process(NativeCallsListener listener) {
						listener.onNativeIncomingCallReceived(number, callStartTime);
					}
				});
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				hasCalls = true;
				callStartTime = new Date();

				// Off-hook straight after ringing is an answered incoming call; off-hook from idle
				// is an outgoing call.
				if (lastState != TelephonyManager.CALL_STATE_RINGING) {
					isIncoming = false;
				} else {
					isIncoming = true;
				}

				dispatchManagerEvent("Native Call State OffHook", NativeCallsListener.class, new Processor<NativeCallsListener>() {

					@Override
					public void process(NativeCallsListener listener) {
						if (lastState != TelephonyManager.CALL_STATE_RINGING) {
							listener.onNativeOutgoingCallStarted(savedNumber, callStartTime);
						} else {
							listener.onNativeIncomingCallAnswered(savedNumber, callStartTime);
						}
					}
				});
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				hasCalls = false;
				dispatchManagerEvent("Native Call State idle", NativeCallsListener.class, new Processor<NativeCallsListener>() {

					@Override
					public void process(NativeCallsListener listener) {
						// Idle right after ringing means the call was not answered. Otherwise
						// isIncoming, fixed at off-hook, picks the end event. For example, the
						// sequence ringing, off-hook, idle gives received, then answered, then
						// incoming ended.
						if (lastState == TelephonyManager.CALL_STATE_RINGING) {
							listener.onMissedNativeCall(savedNumber, callStartTime);
						} else if (isIncoming) {
							listener.onNativeIncomingCallEnded(savedNumber, callStartTime, new Date());
						} else {
							listener.onNativeOutgoingCallEnded(savedNumber, callStartTime, new Date());
						}
					}
				});
				break;
		}

		lastState = state;
	}

	public boolean hasCalls() {
		return hasCalls;
	}

	public class PhonecallReceiver
		extends BroadcastReceiver {

		@Override
		public void onReceive(Context context,
													Intent intent) {

			//We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// Only the number is recorded here; the event comes from the phone-state broadcast
				// that reports off-hook.
				savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
			} else {
				String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
				String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// An unrecognised state string leaves 0, the value of CALL_STATE_IDLE, so that
				// state is treated as idle.
				int state = 0;

				if (stateStr == null)
					return;

				if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					state = TelephonyManager.CALL_STATE_IDLE;
				} else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					state = TelephonyManager.CALL_STATE_OFFHOOK;
				} else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					state = TelephonyManager.CALL_STATE_RINGING;
				}

				onCallStateChanged(state, number);
			}
		}
	}

	public interface NativeCallsListener {

		void onNativeOutgoingCallStarted(String number,
																		 Date start);

		void onMissedNativeCall(String number,
														Date start);

		void onNativeIncomingCallAnswered(String number,
																			Date start);

		void onNativeOutgoingCallEnded(String number,
																	 Date start,
																	 Date end);

		void onNativeIncomingCallEnded(String number,
																	 Date start,
																	 Date end);

		void onNativeIncomingCallReceived(String number,
																			Date start);
	}
}
