/*
 * Keeps the stored company and messages in step with the server, resetting the shared OverAiApi
 * Retrofit client to an environment URL before every request. Company data flows from
 * getUserCompaniesFromServer through updateCompanyData into addToDB, which replaces the stored
 * company and announces it. The code then decides the next onboarding stage and, when the virtual
 * number is valid, loads call logs. Changes to a message's heard flag, state or deletion are sent
 * to the server; accepted results are written through CallLogsManager and reported by
 * UpdateUIListener or MessagesDeleteListener events. Transcript search results go to
 * SearchTranscriptListener listeners, and getUserCompany serves reads of the stored company as a
 * detached copy.
 */
package ai.over.messages.managers;

import ai.over.messages.R;
import ai.over.messages.managers.firebase.FirebasePushManager;
import ai.over.messages.managers.telephony.PhoneManager;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.Company;
import ai.over.messages.network.entities.ExtraInfo;
import ai.over.messages.network.entities.Messages;
import ai.over.messages.network.entities.Page;
import ai.over.messages.network.entities.WelcomeMsgBody;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nu.art.infra.android.core.infraApi.ActivityStackAction;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.interfaces.UpdateUIListener;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.managers.RuntimePermissionManager;
import com.gardavo.uinfra.device.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.Arrays;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataManager extends BaseManager {

	/**
	 * Stores the fetched call logs through CallLogsManager. Because the io scheduler is used for
	 * both subscribe and observe, that database write runs off the main thread.
	 */
	public void getCallLogs(Company company) {

		// A missing company or id gives listeners the same failure event as a network error.
		if (company == null || company.getId() == null) {
			dispatchEvent("failure update calllogs", UpdateUIListener.class, listener -> listener.onUpdateFailure());
			return;
		}

		// Resetting first matters because fetchWeclomeMsg may have pointed the shared client at
		// the telephony URL.
		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
		getManager(RetrofitManager.class).with(OverAiApi.class)
				.create(OverAiApi.class)
				.getCallLogs(getManager(OAuthManager.class).getAccessToken(), company.getId(), "All")
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(callLogsResponse -> {
							// add to db
							getManager(CallLogsManager.class).addCallLogsToDB(callLogsResponse);
						},
						error -> {
							dispatchEvent("failure update calllogs", UpdateUIListener.class, listener -> listener.onUpdateFailure());
							logError(error);
						});
	}

	@SuppressLint("CheckResult")
	public void getUserCompaniesFromServer(String companyID) {
		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
		// A null or empty id requests the company list for the app's scope; any other id requests
		// that single company.
		Observable companyRequest = !(companyID != null && !companyID.isEmpty()) ?
				getManager(RetrofitManager.class).with(OverAiApi.class)
						.create(OverAiApi.class)
						.getComapnies(getManager(OAuthManager.class).getAccessToken(), getString(R.string.scope))
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io())
				:
				getManager(RetrofitManager.class).with(OverAiApi.class)
						.create(OverAiApi.class)
						.getCompany(getManager(OAuthManager.class).getAccessToken(), companyID)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io());

		// The list call yields a Page, and only its first company is kept. An empty or missing
		// result array leaves company null.
		companyRequest.subscribe(obj -> {
			Company company = null;
			if (obj instanceof Page) {
				Company companies[] = ((Page<Company>) obj).getResults();
				if (companies != null && companies.length > 0) {
					company = companies[0];

				}
			} else {
				company = (Company) obj;
			}
			// update data from response
			updateCompanyData(company);

		}, error -> {
		});
	}

	/**
	 * Saves a non-null company, then on the UI thread chooses the next step from the company and
	 * the onboarding stage.
	 */
	public void updateCompanyData(final Company company) {

		if (company != null)
			addToDB(company);

		postOnUI(new Runnable() {
			@Override
			public void run() {

				if (company == null) {

					logInfo("updateCompany2_"+getManager(OnBoardingManager.class).getCurrentStage());
					// With no company, only the Web_Login stage advances; any other stage is left
					// alone.
					if (getManager(OnBoardingManager.class).getCurrentStage() != OnBoardingManager.Stage.Web_Login)
						return;
					getManager(OnBoardingManager.class).moveToNextStage();
					return;
				}

				// check if user has vNumber
				if (!getManager(PhoneManager.class).validateVirtualNumber(company.getVirtualNumber())) {
					String isoCountry = getManager(PhoneManager.class).getSimCountryCode();
					company.setCountry(isoCountry);
					getManager(OnBoardingManager.class).getNewVirtualNumber(company.getCountry()
							, company);
					return;
				}

				getCallLogs(company);

				getManager(UserDataManager.class).addToDB(company);

				OnBoardingManager onBoardingManager = UserDataManager.this.getManager(OnBoardingManager.class);
				OnBoardingManager.Stage stage = onBoardingManager.getCurrentStage();
				// These permission and forwarding stages keep their place, so a company update
				// does not interrupt them.
				if (stage == OnBoardingManager.Stage.CallForwarding ||
						stage == OnBoardingManager.Stage.PhonePermission ||
						stage == OnBoardingManager.Stage.ContactPermission)
					return;

				// Any stage other than Main or Nickname jumps to Nickname; for example, a user
				// still at Web_Login lands on Nickname. At Nickname itself nothing is dispatched.
				if (!(stage == OnBoardingManager.Stage.Main || stage == OnBoardingManager.Stage.Nickname)) {
					onBoardingManager.setCurrentStage(OnBoardingManager.Stage.Nickname);
					dispatchEvent("move to main", OnBoardingManager.OnBoardingListener.class, listener -> listener.moveToStage(OnBoardingManager.Stage.Nickname));
					return;
				}

				if (stage == OnBoardingManager.Stage.Main) {
					dispatchEvent("move to main", OnBoardingManager.OnBoardingListener.class, listener -> listener.moveToStage(OnBoardingManager.Stage.Main));
				}

			}
		});

	}


	/**
	 * Returns a detached copy of the first stored company, so callers such as updateNumber can
	 * change it outside a transaction. Returns null when no company is stored.
	 */
	public Company getUserCompany() {

		Realm rlm = Realm.getDefaultInstance();
		Company company = rlm.where(Company.class).findFirst();
		if (company == null)
			return null;
		return rlm.copyFromRealm(company);
	}



	/**
	 * Delete and insert share one transaction, so the table ends up holding exactly the given
	 * companies.
	 */
	private void addToDB(Company... companies) {
		final Realm rlm = Realm.getDefaultInstance();
		rlm.beginTransaction();

		rlm.delete(Company.class);
		rlm.insert(Arrays.asList(companies));

		rlm.commitTransaction();

		// On the UI thread, each stored company sets the user-settings name and is sent to
		// CompanyListener listeners. With several rows, the name of the last one read wins.
		postOnUI(new Runnable() {
			@Override
			public void run() {
				logVerbose("Added companies to Realm: ");
				for (Company company : rlm.where(Company.class).findAll()) {
					getManager(UserSettingsManager.class).setName(company.getName());
					dispatchEvent("Got company", CompanyListener.class, listener -> listener.onGotCompany(company));
					logVerbose("Company: " + company.getName() + " (" + company.getId() + ")");
				}
			}
		});
	}

	public void loadData() {
		getUserCompaniesFromServer(null);
	}



	/**
	 * Does nothing for an unknown id. After the server accepts the change, its copy replaces the
	 * local message, and UI listeners are told 500 ms later from an activity action.
	 */
	public void updateHeardMsg(String msgID, boolean heard) {

		Messages mMessages = getManager(CallLogsManager.class).getMsgById(msgID);
		if (mMessages == null)
			return;
		mMessages.setHeard(heard);

		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());

		getManager(RetrofitManager.class).with(OverAiApi.class)
				.create(OverAiApi.class)
				.updateMsg(getManager(OAuthManager.class).getAccessToken(), mMessages)
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(updatedMessages -> {
							// add to db
							getManager(CallLogsManager.class).updateMsg(updatedMessages);
							postActivityAction(activity ->
							{
								postOnUI(500,() ->
										dispatchEvent("update message", UpdateUIListener.class, (listener) -> listener.onUpdateUI()));
							});

						},
						error -> {
							logError(error);
						});
	}

	/**
	 * The UI is refreshed before the server answers and again after an error. The state travels as
	 * the enum ordinal in text; for example, ordinal 2 becomes "2".
	 */
	@SuppressLint("CheckResult")
	public void updateFavoriteStateMsg(Messages mMessages, MessagesState mState) {
		mMessages.setState(String.valueOf(mState.ordinal()));

		dispatchEvent("update message", UpdateUIListener.class, (listener) -> listener.onUpdateUI());

		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
		getManager(RetrofitManager.class).with(OverAiApi.class)
				.create(OverAiApi.class)
				.updateMsg(getManager(OAuthManager.class).getAccessToken(), mMessages)
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(updatedMessages -> {
							// add to db
							getManager(CallLogsManager.class).updateMsg(updatedMessages);
							postActivityAction(activity ->
							{
								postOnUI(() -> {

								});
							});

						},
						error -> {
							logError(error);
							dispatchEvent("update message", UpdateUIListener.class, (listener) -> listener.onUpdateUI());
						});
	}

	/**
	 * Sent through enqueue rather than RxJava. DeleteMessageCallback removes the message locally
	 * and notifies MessagesDeleteListener listeners only on a successful HTTP status.
	 */
	public void deleteMsg(Messages mMessages) {
		if (mMessages == null)
			return;
		mMessages.setState(String.valueOf(MessagesState.Deleted.ordinal()));
		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
		getManager(RetrofitManager.class).with(OverAiApi.class)
				.create(OverAiApi.class)
				.deleteMsg(getManager(OAuthManager.class).getAccessToken(), mMessages)
				.enqueue(new DeleteMessageCallback(this, mMessages));

	}

	// Package access for DeleteMessageCallback to BaseManager's protected helpers.
	<M extends BaseManager> M manager(Class<M> type) { return getManager(type); }
	void postAction(ActivityStackAction action) { postActivityAction(action); }
	void post(Runnable runnable) { postOnUI(runnable); }
	<L> void dispatch(String name, Class<L> type, Processor<L> processor) { dispatchEvent(name, type, processor); }

	@SuppressLint("CheckResult")
	public void searchTranscript(String msg) {

		String token = getManager(OAuthManager.class).getAccessToken();
		// Searches are limited to the stored company's id; without a stored company nothing is searched.
		Company company = getUserCompany();
		if (company == null)
			return;
		String agentID = company.getId();
		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());

		getManager(RetrofitManager.class).with(OverAiApi.class)
				.create(OverAiApi.class)
				.searchTranscript(token, agentID, msg)
				.observeOn(Schedulers.io())
				.subscribeOn(Schedulers.io())
				.subscribe(messages -> {
							// Every listener receives the same result array, and dispatch runs on
							// the io thread where the response was observed.
							dispatchEvent("search transcript results", SearchTranscriptListener.class, new SearchTranscriptProcessor(this, messages));

						},
						error -> {
							logError(error);
						});
	}

	/**
	 * Nothing is sent without a stored company, and the response is not read.
	 */
	@SuppressLint("CheckResult")
	public void fetchWeclomeMsg() {

		WelcomeMsgBody welcomeMsgBody = new WelcomeMsgBody();
		String token = getManager(OAuthManager.class).getAccessToken();
		Company company = getUserCompany();
		if (company == null)
			return;
		welcomeMsgBody.agentId = company.getId();
		welcomeMsgBody.devId = company.getUserId();
		welcomeMsgBody.language = "en-US";
		if (getManager(UserSettingsManager.class).getPhoneNumber() != null) {
			// Plus signs are stripped; for example, "+12345" is sent as "12345".
			welcomeMsgBody.phoneNumber = getManager(UserSettingsManager.class).getPhoneNumber().replace("+", "");
		}
		welcomeMsgBody.virtualNumber = company.getVirtualNumber();

		// Unlike the other requests, this one targets the telephony environment.
		getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiTelephonyEnvironement().getUrl());
		getManager(RetrofitManager.class).with(OverAiApi.class)
				.create(OverAiApi.class)
				.pingForWelcomeMsg(token, welcomeMsgBody).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {

			}

			@Override
			public void onFailure(Call call, Throwable t) {

			}
		});
	}

	/**
	 * Email and virtual number are added only when a company is stored. The SIM country is
	 * upper-cased; for example, "us" becomes "US".
	 */
	public ExtraInfo getExtraInfo() {

		ExtraInfo extraInfo = new ExtraInfo();

		extraInfo.deviceID = getDeviceId(getApplication());
		extraInfo.cloudRegId = getManager(FirebasePushManager.class).getFcmToken();
		extraInfo.deviceModel = "android";
		extraInfo.systemVersion = Build.VERSION.RELEASE;
		TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		extraInfo.simCountryCode = tm.getSimCountryIso().toUpperCase();
		if (getUserCompany() != null) {
			extraInfo.email = getUserCompany().getEmail();
			extraInfo.virtualNumber = getUserCompany().getVirtualNumber();
		}
		return extraInfo;
	}

	/**
	 * Returns an empty string unless READ_PHONE_STATE is granted. Otherwise the Android id hash
	 * forms the high 64 bits of a UUID, and the device id and SIM serial hashes form the low 64
	 * bits, so the same values always give the same id.
	 */
	public String getDeviceId(Context context) {

		if (!(getManager(RuntimePermissionManager.class).isGranted("android.permission.READ_PHONE_STATE")))
			return "";
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		tmSerial = tm.getSimSerialNumber();
		tmDevice = tm.getDeviceId();
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// A missing value becomes "1", whose hash code is 49. With all three missing, the result
		// is 00000000-0000-0031-0000-003100000031.
		tmSerial = tmSerial == null ? "1" : tmSerial;
		tmDevice = tmDevice == null ? "1" : tmDevice;
		androidId = androidId == null ? "1" : androidId;

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return StringUtils.nullSafe(deviceUuid.toString());
	}

	/**
	 * Expects a stored company. The new number is written back through addToDB, which replaces the
	 * stored row and re-announces it.
	 */
	public void updateNumber(String vNumber) {
		Company company = getUserCompany();
		company.setVirtualNumber(vNumber);
		addToDB(company);

	}

	@Override
	protected void init() {
	}
}
