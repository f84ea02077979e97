/*
 * Mutable copy of one SMS's sender, body and timestamp; the receiver appends later parts of a
 * multipart message to body.
 */
package com.soltatix.android.sms;

import android.telephony.SmsMessage;

public class SmsBean {

	public String body;
	public long timestamp;
	public String senderAddress;

	public SmsBean(SmsMessage smsMessage) {
		timestamp = smsMessage.getTimestampMillis();
		senderAddress = smsMessage.getOriginatingAddress();
		body = smsMessage.getMessageBody();
	}
}
