/*
 * Onboarding step that collects the user's name. Text submitted from the keyboard action or the
 * button goes to validateAndHandleAnswer. It checks the input with the validator carried in the
 * stage's OnBoardingStageData param. On success it stores the name, sets nameValid and asks
 * OnBoardingManager for the next stage; on failure it shows a toast. continueToNextStage acts only
 * while nameValid is true, and onResume clears that flag, so each visit must validate again.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.telephony.PhoneManager
import ai.over.messages.network.entities.Company
import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.BaseActivity.ControllerLayer
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.managers.RuntimePermissionManager
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide
import com.nu.art.infra.android.ui.widget.GradientButton
import java.util.Locale

class Controller_Nickname : Controller(R.layout.controller_nickname), TextView.OnEditorActionListener,
	OnBoardingManager.OnBoardingListener {
	override fun moveToStage(stage: OnBoardingManager.Stage?) {
		addContentController(
			ControllerLayer(R.id.ControllerContent, stage?.cls)
				.setKeepInStack(false)
				.addTransition(AnimationV1_Slide(false))
				.setParam(getManager(OnBoardingManager::class.java).getParamForStage(stage!!))
		)
	}

	override fun goToPreviousStage() {
	}

	/**
	 * Set in extractViews and stays null if the layout has no R.id.input.
	 */
	var input: EditText? = null
	override fun continueToNextStage() {
		// Returns without navigating unless a validation has succeeded since the last onResume.
		if (!nameValid)
			return

		hideKeyboard()
		// If READ_PHONE_STATE is already granted, the phone-permission step is skipped and the
		// flow goes straight to VerifyNumber. Otherwise it goes to PhonePermission. Both layers
		// are kept in the stack.
		if (getManager(RuntimePermissionManager::class.java).isGranted(Manifest.permission.READ_PHONE_STATE)) {
			getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.VerifyNumber)
			addContentController(
				ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.VerifyNumber.cls)
					.setKeepInStack(true)
					.addTransition(AnimationV1_Slide(false))
					.setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.VerifyNumber))
			)
		} else {
			getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.PhonePermission)
			addContentController(
				ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.PhonePermission.cls)
					.setKeepInStack(true)
					.addTransition(AnimationV1_Slide(false))
					.setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.PhonePermission))
			)
		}
	}

	override fun extractViews(rootView: View?) {
		input = rootView?.findViewById(R.id.input)
	}

	override fun onCreate() {
		getManager(OnBoardingManager::class.java).setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true)
		super.onCreate()
		// The controller itself handles editor actions; see onEditorAction.
		input?.setOnEditorActionListener(this)
		val ctaButton = rootView?.findViewById<Button>(R.id.on_boarding_button)
		ctaButton?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// If input is null, the safe call makes this the string "null".
				validateAndHandleAnswer(input?.text.toString())
			}
		})
		resetController()
		showKeyboard()
		sendMetaData()
	}

	private fun sendMetaData() {

	}

	override fun onResume() {
		super.onResume()
		nameValid = false
		getManager(OnBoardingManager::class.java).setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true)
		hideKeyboard()
	}

	fun resetController() {
		val ctaButton = rootView?.findViewById<GradientButton>(R.id.on_boarding_button)
		// The !! throws if param is missing or its animateNext is null.
		val animateNext = (param as OnBoardingStageData?)?.animateNext!!
		if (animateNext) {
			input?.setTranslationX(screenWidth.toFloat())

			ctaButton?.setTranslationX(screenWidth.toFloat())

			// The input slides in from one screen width to the right over 500 ms, and the button
			// follows 100 ms later.
			input?.animate()?.setDuration(500)?.translationX(0f)?.start()
			ctaButton?.animate()?.setStartDelay(100)?.setDuration(500)?.translationX(0f)?.start()
		}
		input?.visibility = View.VISIBLE
		input?.requestFocus()
		showKeyboard(input)
		// Clears the field before the stage's defaultAnswer is written. A null defaultAnswer
		// leaves the field empty.
		input?.getText()?.clear()
		val hintResId = (param as OnBoardingStageData?)?.hintResId
		// The layout's hint is replaced only when the stage data supplies a hint resource.
		if (hintResId != null)
			input?.hint = getString(hintResId)
		input?.setText((param as OnBoardingStageData?)?.defaultAnswer)
	}

	override fun onBackPressed(): Boolean {
		activity.finish()
		return true
	}

	override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
		// Every editor action is treated as a submit, whatever actionId is. Returning true
		// consumes the event.
		validateAndHandleAnswer(v?.text.toString())
		return true
	}

	var nameValid = false
	fun validateAndHandleAnswer(username: String): Boolean {
		// The !! throws if the validator returns null.
		val res = validate(username)!!
		if (res) {
			getManager(UserSettingsManager::class.java).setName(username)
			// The country code is taken from the activity's configuration locale.
			val lang: String = activity.resources.configuration.locale.country
			Company(
				null,
				getManager(UserSettingsManager::class.java).username,
				lang,
				Locale.getDefault().displayLanguage,
				null,
				null
			).apply {
				Locale.getDefault()
				country = getManager(PhoneManager::class.java).simCountryCode
				scope = "callscreening.example"
			}
			// nameValid is set before moveToNextStage, so a following call to continueToNextStage
			// will proceed.
			nameValid = true
			getManager(OnBoardingManager::class.java).moveToNextStage()
		} else {
			onError()
		}
		return res
	}

	fun validate(str: String?): Boolean? {
		// The validator is given the input field's current text through the text property. The !!
		// throws if param is null.
		return (param!! as OnBoardingStageData).validator.validate(text)
	}

	/**
	 * If input is null, this returns the string "null" rather than null.
	 */
	val text: String get() = input?.text.toString()

	fun onError() {
		toastLong(R.string.OnBoarding_Error_default)
	}
}
