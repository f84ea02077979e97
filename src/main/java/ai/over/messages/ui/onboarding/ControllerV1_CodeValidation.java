/*
 * Onboarding screen where the user enters the SMS verification code, either by typing it into a
 * separated input or through an incoming SMS whose body starts with a fixed prefix. Both paths
 * compare the code with the one held by UserSettingsManager and, on a match, call updateCompany,
 * which creates the company, requests a virtual number or updates the existing company through
 * OnBoardingManager; onGotCompany then advances the onboarding stage. Meanwhile a 30-second
 * countdown and a 600-step progress bar run on the shared UI handler and reveal the resend option
 * once the countdown ends. removeTimeout stops both chains, and onResume restarts them.
 */
package ai.over.messages.ui.onboarding;

import ai.over.messages.R;
import ai.over.messages.managers.CompanyListener;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.managers.UserSettingsManager;
import ai.over.messages.managers.telephony.PhoneManager;
import ai.over.messages.network.entities.Company;
import ai.over.messages.util.MessageTextView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.Controller;
import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.nu.art.infra.android.core.keyboard.OnKeyboardVisibilityListener;
import com.nu.art.infra.android.managers.VibrationManager;
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide;
import com.nu.art.infra.android.ui.widget.SeparatedEditText;
import com.soltatix.android.sms.OnSmsReceivedListener;
import com.soltatix.android.sms.SMSBroadcastReceiver;
import com.soltatix.android.sms.SmsBean;

public class ControllerV1_CodeValidation
				extends Controller
				implements OnKeyboardVisibilityListener, OnCodeVerifiedListener, OnSmsReceivedListener, OnBoardingManager.OnBoardingListener, CompanyListener
{
//	Prefix of the SMS that carries the verification code
	private static final String VERIFICATION_CODE_MESSAGE = "Here is your verification code: ";

	private ProgressBar mLoadingProgress;

	private MessageTextView mLoading;

	private String mPrimaryPhoneNumber;

	//    App Ui componenten

	private TextView mSubText;

	private TextView mResendCode;

	private TextView mTextError;

	private ProgressBar mProgressBar;

	private LinearLayout mBackButton;

	private FrameLayout mFlResend;

	private SeparatedEditText mSeparatedEditText;

	private Handler mUiHandler;

	/**
	 * Stop flag read first by both timer runnables; set by removeTimeout and cleared in onResume
	 * just before the timer restarts.
	 */
	private boolean mDismissRunnable;

	/**
	 * While this or mProgressBarRunnable is non-null, resetTimer starts nothing, so a pending
	 * countdown is not started twice.
	 */
	private Runnable mSecondsTimerRunnable;

	private Runnable mProgressBarRunnable;

	/**
	 * Gives 30 one-second countdown ticks.
	 */
	private static final int VALIDATION_TIMEOUT_DELAY_IN_SEC = 30;


	/**
	 * Guards against a second updateCompany: the SMS path always sets it, the typed path only
	 * below Android M (API 23).
	 */
	private boolean smsRecived=false;

//	Fields Names

	public static final String TAG_PRIMARY_PHONE_NUMBER = "phoneNumber";

	/**
	 * Taken from the first suggestion in the stage parameter and unregistered when the screen
	 * moves on, goes back or is destroyed.
	 */
	SMSBroadcastReceiver smsReceiver;

	private IntentFilter filter;

	private ControllerV1_CodeValidation() {
		super(R.layout.controller_v1__code_validation);
	}

	@Override
	protected void extractViews(View controllerView) {
		mTextError = (TextView) controllerView.findViewById(R.id.txt_error);
		mBackButton = (LinearLayout) controllerView.findViewById(R.id.close_btn);
		mProgressBar = (ProgressBar) controllerView.findViewById(R.id.progress_bar);
		mSeparatedEditText = (SeparatedEditText) controllerView.findViewById(R.id.separated_text_edit);
		mResendCode = (TextView) controllerView.findViewById(R.id.txt_resend_code);
		mFlResend = (FrameLayout) controllerView.findViewById(R.id.fl_resend);
		mSubText = findViewById(R.id.txt_code_verify_title);
		mLoading = findViewById(R.id.loading);
		mLoadingProgress = findViewById(R.id.loading_progress);
	}

	@Override
	public void onCreate() {
		OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
		onBoardingManager.setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, false);
		// 600 matches the progress runnable's start value; 600 steps at 50 ms each span the same
		// 30 seconds as the countdown.
		mProgressBar.setMax(600);
		hideKeyboard();
		showPermission();

		// When the suggestions array is non-null it must be non-empty with an SMSBroadcastReceiver
		// first, or the index or cast throws.
		if (((OnBoardingStageData) getParam()).getSuggestions() != null)
			smsReceiver = (SMSBroadcastReceiver) ((OnBoardingStageData) getParam()).getSuggestions()[0];

		final ControllerV1_CodeValidation controller = this;
		mSeparatedEditText.setInputCompleteListener(code -> {
			// A wrong code, or one already handled from an SMS, leaves the input listener in place
			// for another try.
			if (!verifyCode(code) || smsRecived == true)
				return;

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				smsRecived = true;

			// The company update waits 300 ms on the UI thread while the input is swapped for the
			// loading views below.
			controller.postOnUI(300, new Runnable() {
				@Override
				public void run() {
					updateCompany();
				}
			});

			logVerbose("CodeValidation_CODE VERIFIED");
			// Removing the listener keeps later input completions from starting another update.
			mSeparatedEditText.setInputCompleteListener(null);
			mSeparatedEditText.setVisibility(View.GONE);
			mLoading.loading();
			mLoading.setVisibility(View.VISIBLE);
			mLoadingProgress.setVisibility(View.VISIBLE);
		});

		mFlResend.setVisibility(View.INVISIBLE);
		mResendCode.setVisibility(View.INVISIBLE);
		mResendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				controller.resendValidationCode();
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToPreviousStage();
			}
		});
		// The prettified number is appended to the subtitle text the layout already holds.
		if (mPrimaryPhoneNumber != null)
			mSubText.setText(mSubText.getText() + " " + getManager(PhoneManager.class).prettifyPhoneNumber(mPrimaryPhoneNumber));
		resetTimer();
		mSeparatedEditText.requestFocus();
	}

	/**
	 * Any company delivered while this controller listens advances onboarding, whichever input
	 * path started the request.
	 */
	@Override
	public void onGotCompany(Company company) {
		OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
		onBoardingManager.moveToNextStage();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerSMSReceiver();
		OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
		onBoardingManager.setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, false);
		// After removeTimeout, both runnable fields are cleared so resetTimer's guard passes and a
		// fresh 30-second countdown and full progress bar start, with resend hidden again.
		if (mDismissRunnable) {
			mFlResend.setVisibility(View.INVISIBLE);
			mResendCode.setVisibility(View.INVISIBLE);
			mDismissRunnable = false;
			mProgressBarRunnable = null;
			mSecondsTimerRunnable = null;
			resetTimer();
		}
		// Paired with removeListener in onPause, so activity-dispatched callbacks reach this
		// controller only while it is resumed.
		activity.addListener(this);
	}

	@Override
	public void onPause() {
		OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
		onBoardingManager.setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true);
		activity.removeListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Android throws when unregistering a receiver that is not registered; if
		// continueToNextStage or goToPreviousStage already did so, the catch only logs.
		if (smsReceiver != null) {
			try {
				activity.unregisterReceiver(smsReceiver);
			} catch (Exception e) {
				logWarning("CodeValidation_Failed to unregister SMS Receiver...");
			}
		}
		removeTimeout();
	}

	@Override
	public boolean onBackPressed() {
		goToPreviousStage();
		// Back always leads to the VerifyNumber stage, and true is returned after the switch.
		return true;
	}

	/**
	 * The flag is set first so a runnable already queued returns at once if it still runs;
	 * removeCallbacks needs mUiHandler, which resetTimer assigns during onCreate.
	 */
	private void removeTimeout() {
		mDismissRunnable = true;
		mUiHandler.removeCallbacks(mProgressBarRunnable);
		mUiHandler.removeCallbacks(mSecondsTimerRunnable);
	}

	private void showRetryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setPositiveButton("CodeValidation_OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mFlResend.setVisibility(View.VISIBLE);
				mResendCode.setVisibility(View.VISIBLE);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Exact, case-sensitive match with the stored code; code must be non-null, and a null stored
	 * code never matches.
	 */
	public final boolean verifyCode(String code) {
		String match = getManager(UserSettingsManager.class).getValidationCode();

		if (code.equals(match))
			return true;

		logInfo("CodeValidation_Failed to Verified code");
		return false;
	}

	/**
	 * Stops the timers and the keyboard listener once verification is reported.
	 */
	@Override
	public void onCodeVerified() {
		hideKeyboard();
		removeTimeout();
		removeKeyboardListener(this);
	}

	/**
	 * Resend shows only after the countdown clears mSecondsTimerRunnable, and mProgressBarRunnable
	 * is cleared at its first reschedule, so resetTimer here normally starts a new countdown; the
	 * resend controls hide 1 s later.
	 */
	private void resendValidationCode() {
		postOnUI(1000, () -> {
			mFlResend.setVisibility(View.INVISIBLE);
			mResendCode.setVisibility(View.INVISIBLE);
		});
		resetTimer();
		showSpinner();
		PhoneManager phoneManager = getManager(PhoneManager.class);
		UserSettingsManager userSettingsManager = getManager(UserSettingsManager.class);
		phoneManager.requestVerificationBySms(userSettingsManager.getPhoneNumber());
	}

	private void resetTimer() {
		if (mSecondsTimerRunnable != null || mProgressBarRunnable != null)
			return;

		mSecondsTimerRunnable = new Runnable() {
			int secondsToDisplay = VALIDATION_TIMEOUT_DELAY_IN_SEC;

			@Override
			public void run() {
				if (mDismissRunnable)
					return;
				// Trace: the first run at 1 s sets 29; the run at 30 s sets 0 and reposts; the run
				// at 31 s takes the else branch, resets to 30 and shows resend.
				if (secondsToDisplay != 0) {
					secondsToDisplay -= 1;
					mUiHandler.postDelayed(this, 1000);
				}
				else {
					secondsToDisplay = VALIDATION_TIMEOUT_DELAY_IN_SEC;
					mSecondsTimerRunnable = null;
					mFlResend.setVisibility(View.VISIBLE);
					mResendCode.setVisibility(View.VISIBLE);
				}
			}
		};
		mProgressBarRunnable = new Runnable() {
			int progress = 600;

			@Override
			public void run() {
				if (mDismissRunnable)
					return;
				// Sets the current value, then decrements: runs set 600, 599, down to 1, and the
				// run that leaves progress at 0 posts nothing more, about 30 s after the start;
				// the bar is not set to 0 here.
				mProgressBar.setProgress(progress--);
				if (progress > 0) {
					mUiHandler.postDelayed(this, 50);
					// After the first reschedule this field stays null, so from then on only
					// mSecondsTimerRunnable holds resetTimer's guard.
					mProgressBarRunnable = null;
				}
			}
		};
		// Stored for removeTimeout, which removes callbacks from this same handler.
		mUiHandler = InfraApi.getInstance().getUiHandler();
		mUiHandler.postDelayed(mProgressBarRunnable, 50);
		mUiHandler.postDelayed(mSecondsTimerRunnable, 1000);
	}

	private void showSpinner() {
		postOnUI(() -> mProgressBar.setVisibility(View.VISIBLE));
	}

	/**
	 * Takes a string resource id; requests a vibration, clears the typed code and shows the
	 * message, all on the UI thread.
	 */
	private void showError(int errorMessage) {
		postOnUI(() -> {
			getManager(VibrationManager.class).startVibrating(300);
			mSeparatedEditText.clearInput();
			mTextError.setText(errorMessage);
			mTextError.setVisibility(View.VISIBLE);
		});
	}

	private void hideError() {
		postOnUI(() -> mTextError.setVisibility(View.INVISIBLE));
	}

	@Override
	public void onKeyboardVisibilityChanged(boolean visible) {
		// When the keyboard opens, the scroll view jumps to the bottom and the input is refocused
		// 250 ms later.
		if (visible) {
			((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_DOWN);

			postOnUI(250, () -> mSeparatedEditText.forceFocus());
		}
	}

	/**
	 * Callback definition SMS Validation using BroadCastReceiver
	 **/

	@Override
	public void onSmsReceived(SmsBean sms) {
		logVerbose("CODE VERIFIED");
		// Other messages are ignored. For "Here is your verification code: 4821 " every occurrence
		// of the prefix is removed and trimming leaves "4821".
		if (sms.body.startsWith(VERIFICATION_CODE_MESSAGE) == false)
			return;

		String code = sms.body.replace(VERIFICATION_CODE_MESSAGE, "").trim();

		// As with a typed code, onGotCompany moves on once the account is created or updated.
		if (!smsRecived && verifyCode(code)) {
			logVerbose("CodeValidation_CODE VERIFIED");
			smsRecived = true;
			updateCompany();
		}

	}

	/**
	 * Picks one of three OnBoardingManager requests: create a company when none is stored, fetch a
	 * virtual number when the stored one has none, otherwise update it. The phone number is sent
	 * with every '+' removed, so "+4412345" becomes "4412345".
	 */
	final void updateCompany() {
		UserDataManager userDataManager = getManager(UserDataManager.class);
		Company company = userDataManager.getUserCompany();
		UserSettingsManager userSettingsManager = getManager(UserSettingsManager.class);
		if (company == null) {
			OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);

			onBoardingManager.createCompany(userSettingsManager.getName(), userSettingsManager.getPhoneNumber().replace("+",""));
		}
		else {
			company.setPhone(userSettingsManager.getPhoneNumber().replace("+",""));
			company.setName(userSettingsManager.getName());

			// Null and empty count alike; the country is set from the SIM before the request.
			if (company.getVirtualNumber() == null || company.getVirtualNumber().isEmpty()) {
				company.setCountry(getManager(PhoneManager.class).getSimCountryCode());
				OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
				onBoardingManager.getNewVirtualNumber(company.getCountry(), company);
			} else {
				logInfo("CodeValidation_updateCompany5");
				OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);

				onBoardingManager.updateCompany(company);
			}
		}

	}

	@Override
	public void moveToStage(OnBoardingManager.Stage stage) {
	}

	/**
	 * Unregisters the SMS receiver, records CallForwarding as the current stage and pushes its
	 * controller with that stage's parameter, keeping this screen in the stack.
	 */
	@Override
	public void continueToNextStage() {
		if (smsReceiver != null) {
			try {
				activity.unregisterReceiver(smsReceiver);
			} catch (Exception e) {
				logWarning("CodeValidation_Failed to unregister SMS Receiver...");
			}
		}
		OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
		onBoardingManager.setCurrentStage(OnBoardingManager.Stage.CallForwarding);
		addContentController(new BaseActivity.ControllerLayer(R.id.ControllerContent,
						OnBoardingManager.Stage.CallForwarding.cls)
						.setKeepInStack(true)
						.addTransition(new AnimationV1_Slide(false))
						.setParam(onBoardingManager.getParamForStage(OnBoardingManager.Stage.CallForwarding)));
	}

	/**
	 * Same steps toward VerifyNumber, but neither this screen nor its background is kept, and the
	 * slide takes the opposite flag.
	 */
	@Override
	public void goToPreviousStage() {
		if (smsReceiver != null) {
			try {
				activity.unregisterReceiver(smsReceiver);
			} catch (Exception e) {
				logWarning("CodeValidation_Failed to unregister SMS Receiver...");
			}
		}
		OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
		onBoardingManager.setCurrentStage(OnBoardingManager.Stage.VerifyNumber);
		addContentController(
						new BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.VerifyNumber.cls)
										.setKeepInStack(false)
										.setKeepBackground(false)
										.addTransition(new AnimationV1_Slide(true))
										.setParam(onBoardingManager.getParamForStage(OnBoardingManager.Stage.VerifyNumber))
		);
	}

	private void showPermission() {
	}

	private void registerSMSReceiver() {
	}
}
