/*
 * Runs the onboarding step where the user enters a phone number. onCreate pre-fills the field from
 * the SIM's line number and country, then resetController wires the continue button. The country
 * label mCountryCodeNumber is the shared state that carries the chosen code: the country picker's
 * callback rewrites it, and continueClickAfterPermissionRequest reads it back when the number is
 * submitted. A number that libphonenumber accepts is stored and sent for SMS verification, and the
 * OnBoardingManager stage moves on. Otherwise the user gets a toast.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.telephony.PhoneManager

import android.content.IntentFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide
import com.nu.art.infra.android.ui.widget.GradientButton
import com.soltatix.android.sms.SMSBroadcastReceiver

class Controller_VerifyNumber
    : Controller(R.layout.controller_verify_number),
        OnBoardingManager.OnBoardingListener,
        CompoundButton.OnCheckedChangeListener,
        CountryCodesListener,
        TextView.OnEditorActionListener {
    private var mCountryCode: View? = null
    private var mPhoneNumber: EditText? = null
    private var mBackBtn: FrameLayout? = null
    // This label's text is the only source of the country code when submitting, so its "(+code)"
    // format matters.
    private var mCountryCodeNumber: TextView? = null
    private var continueButton: GradientButton? = null
    private var phoneManager: PhoneManager? = null
    // The selected country item, handed to the picker as its parameter.
    private var countryCode: CountryCodeItem? = null
    // Set only by registerSMSReceiver and passed on to the CodeValidation stage.
    private var smsReceiver: SMSBroadcastReceiver? = null

    override fun moveToStage(stage: OnBoardingManager.Stage?) {

    }

    override fun goToPreviousStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Nickname)
        // Going back uses a slide flag of true and keep-in-stack off, while the forward move at
        // continueToNextStage uses false and on.
        val controllerLayer = BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.Nickname.cls)
                .setKeepInStack(false)
                .addTransition(AnimationV1_Slide(true))
                .setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.Nickname))
        addContentController(controllerLayer)
    }

    override fun continueToNextStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.CodeValidation)
        val codeValidationParam = getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.CodeValidation)
        // The receiver is attached as a suggestion only when both it and the stage parameter
        // exist; otherwise the parameter is passed unchanged.
        if (smsReceiver != null && codeValidationParam != null) {
            codeValidationParam.suggestions = arrayOf<Any>(smsReceiver!!)
        }

        val controllerLayer = BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.CodeValidation.cls)
                .setKeepInStack(true)
                .addTransition(AnimationV1_Slide(false))
                .setParam(codeValidationParam)

        addContentController(controllerLayer)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

    }

    override fun extractViews(rootView: View?) {
        mCountryCode = rootView?.findViewById(R.id.country_code)
        mPhoneNumber = rootView?.findViewById<EditText>(R.id.phone_number)
        mCountryCodeNumber = rootView?.findViewById<TextView>(R.id.title5)
        mBackBtn = rootView?.findViewById<FrameLayout>(R.id.back_btn)
        // Tapping the country row drops the phone field's focus, marks the current item checked
        // and opens the country list over this screen. OnChooseCountryCode, the
        // CountryCodesListener callback, takes the chosen item.
        mCountryCode?.setOnClickListener {
            mPhoneNumber?.clearFocus()
            countryCode?.isCheck = true
            val countryCodeLayer = BaseActivity.ControllerLayer(R.id.ControllerContent, ControllerV1_CountryCodes::class.java)
                    .setParam(countryCode)
                    .setKeepBackground(true)
                    .setKeepInStack(true)
            addContentController(countryCodeLayer)
        }
        mBackBtn?.setOnClickListener {
            goToPreviousStage()
        }

    }

    override fun onCreate() {
        // The status bar gradient is applied here and again in onResume, so it is restored when
        // the screen returns.
        getManager(OnBoardingManager::class.java).setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true)
        super.onCreate()

        val defaultNumberLabel = "(+1)"
        // This empty listener is replaced by resetController below, which looks up the same button
        // id.
        rootView?.findViewById<Button>(R.id.on_boarding_button)?.setOnClickListener {  }
        hideKeyboard()
        resetController()
        countryCode = CountryCodeItem()
        phoneManager = getManager(PhoneManager::class.java)
        var nationalNumber: String? = phoneManager?.getLine1Number()
        if (!nationalNumber.isNullOrEmpty()) {
            try {
                // The line number is parsed with no default region, so only a number in
                // international form survives. Any parse failure leaves the field blank.
                val phoneNumber = PhoneNumberUtil.getInstance().parse(nationalNumber, "")
                nationalNumber = phoneNumber.nationalNumber.toString()
            } catch (e: NumberParseException) {
                nationalNumber = ""
            }

        }

        val userRegion: String? = phoneManager?.getSimCountryCode()

        // A missing region, or one libphonenumber does not know, gives 0, which falls back to the
        // "(+1)" label. Region "GB" gives 44 and the label "(+44)".
        val phoneNumberCode: Int = if (userRegion.isNullOrEmpty()) 0 else PhoneNumberUtil.getInstance().getCountryCodeForRegion(userRegion)

        countryCode?.countryName = phoneManager?.getSimCountryName(userRegion)
        countryCode?.countryNameCode = userRegion
        countryCode?.countryCode = ("$phoneNumberCode")
        if (phoneNumberCode == 0)
            mCountryCodeNumber?.text = defaultNumberLabel
        else
            mCountryCodeNumber?.text = "(+$phoneNumberCode)"

        // A null is turned into an empty string so setText always gets text.
        if (nationalNumber.isNullOrEmpty()) nationalNumber = ""
        mPhoneNumber?.setText(nationalNumber)
        mPhoneNumber?.setOnEditorActionListener(this)

        mPhoneNumber?.requestFocus()
    }

    override fun OnChooseCountryCode(item: CountryCodeItem?) {
        // A null choice is ignored and keeps the previous selection and label.
        if (item == null) return
        countryCode = item
        mCountryCodeNumber?.text = "(" + item.countryCode + ")"
    }

    override fun onResume() {
        super.onResume()
        getManager(OnBoardingManager::class.java).setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true)
    }

    // Returning true marks the back press as handled, after navigating to the Nickname stage.
    override fun onBackPressed(): Boolean {
        goToPreviousStage()
        return true
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // The Send key reuses the continue button's listener, so the keyboard and a tap take
            // the same path.
            continueButton?.callOnClick()
            return true
        }
        return false
    }

    fun continueClickAfterPermissionRequest() {
        // Strips the brackets from the label, so "(+44)" becomes "+44".
        val countryCode = mCountryCodeNumber?.text.toString().removePrefix("(").removeSuffix(")")
        val phoneNumber = validNationalNumber(mPhoneNumber?.text.toString().trim(), countryCode)
        if (!phoneNumber.isEmpty()) {
            val userSettingsManager: UserSettingsManager = getManager(UserSettingsManager::class.java)
            // This stores the code plus the parsed national number, not the typed text: "+1" and
            // "555-123 4567" give "+15551234567".
            userSettingsManager.setPhoneNumber(countryCode + phoneNumber)
            val phoneManager: PhoneManager = getManager(PhoneManager::class.java)
            // Verification uses the value read back from settings, not the local string.
            phoneManager.requestVerificationBySms(userSettingsManager.getPhoneNumber())
            getManager(OnBoardingManager::class.java).moveToNextStage()
        } else {
            toast(Toast.LENGTH_LONG, "The number is not Valid")
        }
    }

    // Creates the receiver once and reuses it on later calls, registering it for incoming SMS
    // broadcasts.
    private fun registerSMSReceiver() {
        if (smsReceiver == null) {
            smsReceiver = SMSBroadcastReceiver()
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED")
        intentFilter.priority = 999
        activity.registerReceiver(smsReceiver, intentFilter)
    }

    fun resetController() {
        continueButton = rootView?.findViewById(R.id.on_boarding_button)

        val onBoardingStageData = param as OnBoardingStageData?

        if (onBoardingStageData?.animateNext!!) {
            // When animateNext is set, the button starts one screen width to the right and slides
            // back to 0 over 500 ms after a 100 ms delay.
            continueButton?.translationX = getScreenWidth()
            continueButton?.animate()?.setStartDelay(100)?.setDuration(500)?.translationX(0f)?.start()
        }
        // Every tap on continue goes through continueClickAfterPermissionRequest.
        continueButton?.setOnClickListener { continueClickAfterPermissionRequest() }
    }

    fun onError() {
        toastLong(R.string.OnBoarding_Error_default)
    }

    fun validate(value: String?): Boolean? {
        return true
    }

    private fun validNationalNumber(phoneNumber: String, countryCode: String): String {
        // Input of five characters or fewer is rejected before parsing, so "12345" returns "".
        if (phoneNumber.isEmpty() || phoneNumber.length <= 5 || countryCode.isEmpty())
            return ""
        val phoneUtil = PhoneNumberUtil.getInstance()
        var phoneNumberData: Phonenumber.PhoneNumber?
        try {
            // The numeric code is mapped to its main region, so "+1" becomes "US", and the typed
            // text is parsed against that region.
            val phoneCountry = phoneUtil.getRegionCodeForCountryCode(Integer.valueOf(countryCode))
            phoneNumberData = phoneUtil.parse(phoneNumber, phoneCountry)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            return ""
        }

        // Only a number that passes the region's validity rules returns its national digits.
        // Separators are dropped, so "555-123 4567" under "US" returns "5551234567" if it is
        // valid. Any other input returns "".
        return if (phoneNumberData != null && phoneUtil.isValidNumber(phoneNumberData)) {
            phoneNumberData.nationalNumber.toString()
        } else ""
    }
}
