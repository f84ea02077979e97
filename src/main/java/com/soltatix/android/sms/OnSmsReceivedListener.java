/*
 * Callback that SmsManager invokes with each incoming SMS after its parts have been merged.
 */
package com.soltatix.android.sms;

public interface OnSmsReceivedListener {

	void onSmsReceived(SmsBean smsBean);
}
