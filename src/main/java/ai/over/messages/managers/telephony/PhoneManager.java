/*
 * Reads the SIM's country and line number, formats and checks phone numbers with libphonenumber,
 * asks the backend to text a verification code, and switches conditional call forwarding to the
 * company's virtual number. Each toggle first snapshots the three forwarding flags kept in
 * UserSettingsManager, then writes the new flags, then passes the snapshot to setForwarding.
 * setForwarding announces the new state to CallForwardingStateChangedListener and builds an MMI
 * string for dial. When CALL_PHONE is refused, the snapshot is written back and the opposite state
 * is announced.
 */
package ai.over.messages.managers.telephony;

import ai.over.messages.managers.EnvironmentsAppManager;
import ai.over.messages.managers.RetrofitManager;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.managers.UserSettingsManager;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.Company;
import ai.over.messages.network.entities.VerifyPhoneNumberBody;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.RuntimePermissionManager;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * SIM data, SMS verification of the user's number and conditional call forwarding to the virtual
 * number through MMI codes dialled by the native dialer.
 */
public class PhoneManager
	extends BaseManager
	implements CallForwardingConsts {

	/**
	 * disableAll calls after() as soon as setForwarding returns, without waiting for the
	 * permission answer or for the dialled code.
	 */
	public interface DisableCallback {

		void after();
	}

	/**
	 * Nothing to set up, because each method fetches its services and managers when it needs them.
	 */
	@Override
	protected void init() {}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Upper-case ISO country of the SIM, else of the network, else of the default locale.
	 */
	public String getSimCountryCode() {
		TelephonyManager tm = getTelephonyManager();
		String country = tm.getSimCountryIso();
		// A null or empty value at each step falls through to the next source. For example, with
		// no SIM and network "fr", the result is "FR".
		if (country == null || country.isEmpty())
			country = tm.getNetworkCountryIso();
		if (country == null || country.isEmpty())
			country = Locale.getDefault().getCountry();
		// Locale.US keeps the upper-casing independent of the device language.
		return country.toUpperCase(Locale.US);
	}

	/**
	 * Gives the country name in the default locale's language for an ISO code, and an empty string
	 * for null.
	 */
	public String getSimCountryName(String isoCountry) {
		return isoCountry == null ? "" : new Locale("", isoCountry).getDisplayCountry();
	}

	/**
	 * Returns null when reading the number throws SecurityException.
	 */
	public String getLine1Number() {
		try {
			return getTelephonyManager().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Adds a leading "+" when it is missing and passes no default region, so every number is read
	 * as international. For example, "447911123456" is parsed as "+447911123456" with country code
	 * 44. phone must not be null.
	 */
	private Phonenumber.PhoneNumber parse(String phone)
		throws NumberParseException {
		return PhoneNumberUtil.getInstance().parse(phone.startsWith("+") ? phone : "+" + phone, null);
	}

	/**
	 * Uses international format, so "14155550123" becomes "+1 415-555-0123". Input that cannot be
	 * parsed comes back unchanged.
	 */
	public String prettifyPhoneNumber(String phone) {
		try {
			return PhoneNumberUtil.getInstance().format(parse(phone), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} catch (NumberParseException e) {
			return phone;
		}
	}

	/**
	 * True only for a non-empty number that parses and has a possible length for its country.
	 * isPossibleNumber checks length, not whether the number is assigned.
	 */
	public boolean validateVirtualNumber(String virtualNumber) {
		if (virtualNumber == null || virtualNumber.isEmpty())
			return false;
		try {
			return PhoneNumberUtil.getInstance().isPossibleNumber(parse(virtualNumber));
		} catch (NumberParseException e) {
			return false;
		}
	}

	/**
	 * The backend texts a code to the number; the code it answers with is kept for validation.
	 */
	public void requestVerificationBySms(String phoneNumber) {
		VerifyPhoneNumberBody body = new VerifyPhoneNumberBody();
		body.phoneNumber = phoneNumber;
		body.extraInfo = getManager(UserDataManager.class).getExtraInfo();
		RetrofitManager retrofitManager = getManager(RetrofitManager.class);
		// The API client is rebuilt against the current environment's URL before every request.
		retrofitManager.resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
		// The call runs on the io scheduler and its result is handled on the main thread. The
		// returned validation code is stored in UserSettingsManager. A failure is only logged, and
		// the stored code stays as it was.
		retrofitManager.with(OverAiApi.class).create(OverAiApi.class).verifyNumber(body)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(response -> getManager(UserSettingsManager.class).setValidationCode(response.validationCode),
				error -> logError("Verification request failed", error));
	}

	public void toggleCallForwarding() {
		UserSettingsManager settings = getManager(UserSettingsManager.class);
		// The snapshot is taken before any flag changes, so a refused permission can restore it.
		Runnable undo = flagsAsNow();
		// Enables all three unless all three are already on. For example, busy on and the others
		// off gives enable = true, so all three become on. Only the all-on state turns everything
		// off.
		boolean enable = !(settings.getIsBusy() && settings.getIsNotAnswered() && settings.getIsOutOfReach());
		settings.setIsBusy(enable);
		settings.setIsNotAnswered(enable);
		settings.setIsOutOfReach(enable);
		setForwarding(CALL_FORWARD_CODE_ALL_CONDITIONAL, enable, undo);
	}

	public void toggleCallForwardingBusy() {
		UserSettingsManager settings = getManager(UserSettingsManager.class);
		Runnable undo = flagsAsNow();
		// Flips one flag and registers or erases only that condition, leaving the other two flags
		// untouched. The new value is read back for setForwarding.
		settings.setIsBusy(!settings.getIsBusy());
		setForwarding(CALL_FORWARD_CODE_BUSY, settings.getIsBusy(), undo);
	}

	public void toggleCallForwardingNotAnswered() {
		UserSettingsManager settings = getManager(UserSettingsManager.class);
		Runnable undo = flagsAsNow();
		settings.setIsNotAnswered(!settings.getIsNotAnswered());
		setForwarding(CALL_FORWARD_CODE_NOT_ANSWERED, settings.getIsNotAnswered(), undo);
	}

	public void toggleCallForwardingOutOfReach() {
		UserSettingsManager settings = getManager(UserSettingsManager.class);
		Runnable undo = flagsAsNow();
		settings.setIsOutOfReach(!settings.getIsOutOfReach());
		setForwarding(CALL_FORWARD_CODE_OUT_OF_REACH, settings.getIsOutOfReach(), undo);
	}

	/**
	 * Registers the forwardings that are on again, now to the current virtual number.
	 */
	public void changeCallForwardingNumber() {
		UserSettingsManager settings = getManager(UserSettingsManager.class);
		// When all three are on, one all-conditional registration covers them. Otherwise each flag
		// that is on is registered on its own, and conditions whose flags are off are not erased.
		if (settings.getIsBusy() && settings.getIsNotAnswered() && settings.getIsOutOfReach()) {
			// No flag changes here, so the snapshot equals the current flags. A refusal leaves the
			// flags as they are and only announces false.
			setForwarding(CALL_FORWARD_CODE_ALL_CONDITIONAL, true, flagsAsNow());
			return;
		}
		if (settings.getIsBusy())
			setForwarding(CALL_FORWARD_CODE_BUSY, true, flagsAsNow());
		if (settings.getIsNotAnswered())
			setForwarding(CALL_FORWARD_CODE_NOT_ANSWERED, true, flagsAsNow());
		if (settings.getIsOutOfReach())
			setForwarding(CALL_FORWARD_CODE_OUT_OF_REACH, true, flagsAsNow());
	}

	public void disableAll(DisableCallback callback) {
		UserSettingsManager settings = getManager(UserSettingsManager.class);
		// When no flag is on, nothing is dialled, but the callback still runs.
		if (settings.getIsBusy() || settings.getIsNotAnswered() || settings.getIsOutOfReach()) {
			Runnable undo = flagsAsNow();
			settings.setIsBusy(false);
			settings.setIsNotAnswered(false);
			settings.setIsOutOfReach(false);
			// One all-conditional erase clears all three conditions, whichever were on.
			setForwarding(CALL_FORWARD_CODE_ALL_CONDITIONAL, false, undo);
		}
		callback.after();
	}

	/**
	 * The three forwarding flags as they are now, put back when the call permission is refused.
	 */
	private Runnable flagsAsNow() {
		final UserSettingsManager settings = getManager(UserSettingsManager.class);
		// The values are copied into finals now, so later setter calls do not change what the undo
		// writes back.
		final boolean busy = settings.getIsBusy(), notAnswered = settings.getIsNotAnswered(), outOfReach = settings.getIsOutOfReach();
		return () -> {
			settings.setIsBusy(busy);
			settings.setIsNotAnswered(notAnswered);
			settings.setIsOutOfReach(outOfReach);
		};
	}

	/**
	 * Dials "**code*number#" to register a forwarding, "##code#" to erase it. When the call
	 * permission is refused nothing is dialled, so undo puts the flags back and the change is sent
	 * again.
	 */
	private void setForwarding(final String code, final boolean enable, final Runnable undo) {
		Company company = getManager(UserDataManager.class).getUserCompany();
		// number is null when there is no company.
		String number = company == null ? null : company.getVirtualNumber();
		Runnable refused = () -> {
			undo.run();
			dispatchEvent("call forwarding changed", CallForwardingStateChangedListener.class, listener -> listener.onCallForwardingStateChanged(code, !enable));
		};
		// The new state is announced before anything is dialled and before the permission is
		// answered.
		dispatchEvent("call forwarding changed", CallForwardingStateChangedListener.class, listener -> listener.onCallForwardingStateChanged(code, enable));
		// Erasing needs no number. Registering adds a "+" when it is missing, so number "15550100"
		// gives "**" + code + "*+15550100#". With a null or empty number nothing is dialled, and
		// refused never runs.
		if (!enable)
			dial("##" + code + "#", refused);
		else if (number != null && !number.isEmpty())
			dial("**" + code + "*" + (number.startsWith("+") ? number : "+" + number) + "#", refused);
	}

	private void dial(final String mmi, final Runnable refused) {
		final RuntimePermissionManager permissions = getManager(RuntimePermissionManager.class);
		// Without CALL_PHONE, the permission is requested and this call ends. On grant, dial runs
		// again with the same string; a rejection or "don't ask again" runs refused.
		if (!permissions.isGranted(Manifest.permission.CALL_PHONE)) {
			permissions.requestPermission(new RuntimePermissionManager.PermissionResultListener() {
				@Override
				public void onPermissionsRejected(String[] rejected) {
					refused.run();
				}

				@Override
				public void onCheckDontAskAgain() {
					refused.run();
				}

				@Override
				public void onAllPermissionsGranted() {
					dial(mmi, refused);
				}
			}, Manifest.permission.CALL_PHONE);
			return;
		}

		// ACTION_CALL places the call directly, which is why CALL_PHONE is required. Uri.fromParts
		// encodes the scheme-specific part, so the "*" and "#" of the MMI survive in the URI.
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mmi, null));
		// The first resolving activity whose package matches NativeDialerRegex is set as the
		// target. If none matches, the intent stays unbound and the system resolves it.
		for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.packageName.matches(NativeDialerRegex)) {
				intent.setPackage(info.activityInfo.packageName);
				break;
			}
		}
		postActivityAction(activity -> activity.startActivity(intent));
	}
}
