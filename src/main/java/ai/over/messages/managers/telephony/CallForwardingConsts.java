/*
 * Shared constants: a regex matching package names of built-in dialers, and call forwarding codes
 * as strings named by condition.
 */
package ai.over.messages.managers.telephony;

public interface CallForwardingConsts {
	String NativeDialerRegex = "(com.android|com.google.android|com.sonyericsson.android|com.cyngn).*";

	String CALL_FORWARD_CODE_NOT_ANSWERED = "61";
	String CALL_FORWARD_CODE_BUSY = "67";
	String CALL_FORWARD_CODE_OUT_OF_REACH = "62";
	String CALL_FORWARD_CODE_ALL_CONDITIONAL = "004";
	String CALL_FORWARD_GENERAL_NUMBER = "21";
}
