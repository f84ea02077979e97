/*
 * Turns an incoming SMS broadcast into SmsBean objects, one per sender, and hands each one to
 * SmsManager. A long message arrives as several PDUs in the pdus extra, and the parts from the
 * same sender are joined in arrival order.
 */
package com.soltatix.android.sms;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.nu.art.infra.android.core.infraApi.BaseReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SMSBroadcastReceiver
		extends BaseReceiver {

	private static final String PDUS_TAG = "pdus";

	@Override
	public void onReceive(Intent intent) {
		logInfo("onReceived SMS ");

		// SMS event received
		Bundle bundle = intent.getExtras();
		// bundle may be null
		if (bundle == null || !bundle.containsKey(PDUS_TAG))
			return;

		Object[] pdus = (Object[]) bundle.get(PDUS_TAG);
		// pdus may be null
		if (pdus == null || pdus.length == 0)
			return;

		Map<String, SmsBean> map = new HashMap<>();
		ArrayList<SmsBean> rawList = new ArrayList<>();

		// A part whose sender is already in the map is appended to that sender's first bean, so
		// the bean keeps the first part's timestamp; rawList keeps senders in first-seen order.
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
			SmsBean message = new SmsBean(sms);
			SmsBean existingMessage = map.get(message.senderAddress);
			if (existingMessage != null) {
				existingMessage.body += message.body;
			} else {
				map.put(message.senderAddress, message);
				rawList.add(message);
			}
		}

		for (SmsBean smsBean : rawList) {
			getManager(SmsManager.class).onSmsReceived(smsBean);
		}
	}

}
