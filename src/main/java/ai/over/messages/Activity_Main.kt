/*
 * Main activity that routes the launch intent to one of three screens: a registration web view for
 * a login link, a live-call chat built from notification extras, or the current onboarding stage.
 * Crash reporting, the layout and the media browser connection are set up first, and onDestroy
 * disconnects the media browser. Only the onboarding route hands the intent to OAuthManager and
 * loads user data when an access token exists. Later intents reach OAuthManager through
 * onNewIntent. Dialogs requested through ShowGenericMessage are stacked on the foreground
 * container.
 */
package ai.over.messages

import ai.over.messages.managers.OAuthManager
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.analytics.AnalyticsManager
import ai.over.messages.managers.firebase.FirebasePushManager
import ai.over.messages.managers.mediasession.MediaBrowserManager
import ai.over.messages.managers.pubnub.PubnubManager
import ai.over.messages.ui.ControllerV1_GenericDialog
import ai.over.messages.ui.liveCalls.ControllerV1_LiveCalls
import ai.over.messages.ui.liveCalls.Renderer_LiveCallMessages
import ai.over.messages.ui.onboarding.Controller_Register
import ai.over.messages.ui.onboarding.WebViewParams

import android.content.Intent
import android.os.Bundle

import com.crashlytics.android.Crashlytics
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.InfraApi

import io.fabric.sdk.android.Fabric

class Activity_Main : BaseActivity(), ControllerV1_GenericDialog.ShowGenericMessage {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Crash reporting starts before any layout or manager work in onCreate.
		Fabric.with(this, Crashlytics())
		setContentView(R.layout.activity__main)
		// The activity is registered with the media browser manager before connecting, and the
		// same manager is disconnected in onDestroy.
		getManager(MediaBrowserManager::class.java).setControllerActivity(this)
		getManager(MediaBrowserManager::class.java).connect()

		val intent = intent

		if (intent != null) {
			// Both special routes need extras, so an intent with a data URI but no extras goes
			// straight to onboarding.
			if ((intent.extras != null)) {

				if (intent.data != null) {
					val s = intent.data.toString()
					// Every '#' becomes '?'; the result is used only for the contains check below,
					// not for the link passed to the register screen.
					val replace = s.replace("#", "?")

					val openAppLogin = getString(R.string.openAppLogin)

					if (replace.contains(openAppLogin)) {
						// check for login link...
						addContentController(ControllerLayer(R.id.ControllerContent, Controller_Register::class.java).setKeepInStack(false)
								.setParam(WebViewParams(getManager(OnBoardingManager::class.java)
										.getLoginLink(), "exampleapp://app.example")).setKeepBackground(false))

						// Returning here skips onboarding and the OAuth check in
						// showOnBoardingStage.
						return
					}
				}

				// A data URI that is not a login link still falls through to this channel check.
				val channel = intent.extras.get(("channel"))
				if (channel != null) {
					// open to chat screen...

					val welcomeMessage = intent.extras.get("welcomeMessage")
					// A missing welcomeMessage, sessionId or callerId extra stays null here and
					// becomes the text "null" through toString below.
					val sessionId = intent.extras.get("sessionId")
					val callerId = intent.extras.get("callerId")
					// This screen is built from the notification's extras, so the push's pending
					// "start live call" event would only reset it.
					InfraApi.getInstance().cleanPoolQueue()
					// The channel extra names the channel to subscribe to.
					getManager(PubnubManager::class.java).subscribe(channel.toString())
					getManager(FirebasePushManager::class.java).updateToken()
					val newMessage = Renderer_LiveCallMessages.LiveCallMessageItem(getString(R.string.omega), welcomeMessage.toString(), true)
					getManager(OnBoardingManager::class.java).changeStatusBarColor(getColorRes(R.color.white), this)

					newMessage.callerId = callerId.toString()
					newMessage.sessionId = sessionId.toString()
					// The chat is added to the foreground container and keeps the background
					// layer.
					addContentController(ControllerLayer(R.id.ForegroundContent, ControllerV1_LiveCalls::class.java)
							.setParam(newMessage).setKeepBackground(true))

					// Like the login route, this skips onboarding, the OAuth intent check and the
					// user data load.
					return
				}
			}
		}

		showOnBoardingStage()

	}

	/**
	 * Always returns true, and onCreate ignores the result. The manager must report a stage by the
	 * time of stage!!, or it throws there.
	 */
	private fun showOnBoardingStage(): Boolean {
		val onBoardingManager = getManager(OnBoardingManager::class.java)
		var stage: OnBoardingManager.Stage? = onBoardingManager
				.getCurrentStage()

		// Any stage other than Main is reset, and the reset stage is the one shown. It becomes
		// Nickname only when the user has registered but not logged in, and SignIn otherwise.
		if (stage != OnBoardingManager.Stage.Main) {
			if ((!getManager(AnalyticsManager::class.java).isAfterLogin())) {
				if ((getManager(AnalyticsManager::class.java).isAfterRegister())) {
					getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Nickname)
				} else {
					getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.SignIn)
				}
			} else {
				getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.SignIn)
			}
			// The stage is read back after the reset so the screen shown matches what the manager
			// stored.
			stage = onBoardingManager.getCurrentStage()
		}

		val stageData = getManager(OnBoardingManager::class.java).getParamForStage(stage)

		addContentController(ControllerLayer(R.id.ControllerContent, stage!!.cls).setKeepBackground(true)
				.setParam(stageData).setKeepInStack(false))
		// The OAuth check runs after the stage screen is added, so it sees the same launch intent.
		getManager(OAuthManager::class.java).checkIntentForOAuth(intent)

		// User data is loaded only when an access token is already present.
		if (getManager(OAuthManager::class.java).getAccessToken() != null) {
			getManager(UserDataManager::class.java).loadData()
		}
		return true
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// A later intent only goes through the OAuth check and does not rerun the login-link or
		// channel routing in onCreate.
		getManager(OAuthManager::class.java).checkIntentForOAuth(intent)
	}

	override fun onBackPressed() {
		val manager = getManager(OnBoardingManager::class.java)

		// Leaving VerifyNumber or Nickname restores the gradient status bar before the default
		// back handling runs.
		if (manager.getCurrentStage() === OnBoardingManager.Stage.VerifyNumber
				|| manager.getCurrentStage() === OnBoardingManager.Stage.Nickname) {
			manager.setStatusBarGradiant(this, R.drawable.gradient_diagonal_business, true)
		}
		super.onBackPressed()
	}

	override fun showDialog(params: ControllerV1_GenericDialog.DialogModelObject?) {
		addContentController(ControllerLayer(R.id.ForegroundContent, ControllerV1_GenericDialog::class.java)
				.setParam(params).setKeepBackground(true))
	}

	override fun onPause() {
		super.onPause()
	}

	override fun onDestroy() {
		// The media browser is disconnected before the base teardown runs.
		getManager(MediaBrowserManager::class.java).disconnect()
		super.onDestroy()
	}
}
