/*
 * Onboarding screen for call-forwarding options. Four checkboxes call PhoneManager toggles when
 * clicked. The busy, not-answered and out-of-reach boxes read their checked state back from
 * UserSettingsManager, and the all-forwarding box is set only by forwarding-state callbacks. The
 * controller moves between onboarding stages by recording the stage in OnBoardingManager and then
 * replacing the content controller with a sliding ControllerLayer. onCreate stores the settings
 * manager before its first updateButtons call, and onResume repeats the status-bar styling and the
 * checkbox refresh.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.CompanyListener
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.contacts.ContactsSyncManager
import ai.over.messages.managers.telephony.CallForwardingConsts
import ai.over.messages.managers.telephony.CallForwardingStateChangedListener
import ai.over.messages.managers.telephony.PhoneManager
import ai.over.messages.network.entities.Company
import ai.over.messages.ui.ControllerV1_GenericDialog

import android.Manifest
import android.widget.Button
import android.widget.CheckBox

import com.nu.art.infra.android.core.infraApi.BaseActivity.ControllerLayer
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.interfaces.Processor
import com.nu.art.infra.android.managers.RuntimePermissionManager
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide
import com.nu.art.infra.android.ui.widget.GradientButton

import java.util.Locale

class Controller_CallForwarding : Controller(R.layout.controller_call_forwarding),
        OnBoardingManager.OnBoardingListener, CompanyListener, CallForwardingStateChangedListener {

    /**
     * updateButtons never touches this box. Its checked state changes only through
     * onCallForwardingStateChanged.
     */
    private var ifAllForwardingSwitch: CheckBox? = null
    private var ifNotAnsweredSwitch: CheckBox? = null
    private var ifBusySwitch: CheckBox? = null
    private var ifOutOfReachSwitch: CheckBox? = null
    /**
     * Null until onCreate assigns it. updateButtons dereferences it with !!, so it throws if
     * called earlier.
     */
    private var manager: UserSettingsManager? = null

    /**
     * Only type CALL_FORWARD_CODE_ALL_CONDITIONAL is handled, and it drives the all-forwarding
     * switch. Other types are ignored.
     */
    override fun onCallForwardingStateChanged(type: String?, state: Boolean) {
        if (CallForwardingConsts.CALL_FORWARD_CODE_ALL_CONDITIONAL == type) ifAllForwardingSwitch?.isChecked = state
    }

    /**
     * A null company is ignored. A null or empty virtualNumber shows an error dialog with id 200.
     * Otherwise the user is logged and, only when getMessagesByNumber("Omega") returns null or an
     * empty list, the welcome message is fetched.
     */
    override fun onGotCompany(company: ai.over.messages.network.entities.Company?) {
        if (company != null) {
            var virtualNumber = company.virtualNumber
            if (virtualNumber.isNullOrEmpty()) {
                dispatchEvent(
                        ControllerV1_GenericDialog.ShowGenericMessage::class.java,
                        object : Processor<ControllerV1_GenericDialog.ShowGenericMessage> {
                            override fun process(module: ControllerV1_GenericDialog.ShowGenericMessage?) {
                                var message = getString(R.string.OnBoarding_Error)
                                module!!.showDialog(ControllerV1_GenericDialog.DialogModelObject()
                                        .setDialogId(200)
                                        .setTitle(message)
                                        .setPositive("ok"))
                            }
                        })
            } else {
                getManager(OnBoardingManager::class.java).logUser()
                 var call_logs = getManager(CallLogsManager::class.java).getMessagesByNumber("Omega")
                 if(call_logs.isNullOrEmpty()){
                     getManager(UserDataManager::class.java).fetchWeclomeMsg()
                 }

            }
        }
    }


    /**
     * stage must be non-null. Its controller is shown, but the recorded current stage is always
     * Main.
     */
    override fun moveToStage(stage: OnBoardingManager.Stage?) {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Main)
        val layer = ControllerLayer(R.id.ControllerContent, stage?.cls)
                .setKeepInStack(false)
                .addTransition(AnimationV1_Slide(false))
        addContentController(
                layer.setParam(getManager(OnBoardingManager::class.java).getParamForStage(stage!!)))
    }

    /**
     * Returns to VerifyNumber without keeping this screen in the stack. It passes true to
     * AnimationV1_Slide, where the forward moves pass false.
     */
    override fun goToPreviousStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.VerifyNumber)
        addContentController(ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.VerifyNumber.cls)
                .setKeepInStack(false)
                .addTransition(AnimationV1_Slide(true))
                .setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.VerifyNumber))
        )
    }

    /**
     * With READ_CONTACTS granted, contacts are synced and Main is shown and kept in the stack.
     * Without it, ContactPermission is shown, kept neither in the stack nor as background.
     */
    override fun continueToNextStage() {
        if (getManager(RuntimePermissionManager::class.java)
                        .isGranted(Manifest.permission.READ_CONTACTS)) {
            getManager(ContactsSyncManager::class.java).syncContacts()
            getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Main)
            addContentController(ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.Main.cls)
                    .setKeepInStack(true)
                    .addTransition(AnimationV1_Slide(false))
                    .setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.Main))
            )
        }else {
            getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.ContactPermission)
            addContentController(ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.ContactPermission.cls)
                    .setKeepInStack(false)
                    .setKeepBackground(false)
                    .addTransition(AnimationV1_Slide(false))
                    .setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.ContactPermission))
            )
        }
    }

    override fun extractViews(rootView: android.view.View?) {
        ifAllForwardingSwitch = rootView?.findViewById(R.id.switch_all)
        ifBusySwitch = rootView?.findViewById(R.id.switch_if_busy)
        ifNotAnsweredSwitch = rootView?.findViewById(R.id.switch_not_answered)
        ifOutOfReachSwitch = rootView?.findViewById(R.id.switch_out_of_reach)
    }

    /**
     * Status-bar styling comes first, then resetController, which reads the animation flag from
     * param. manager is assigned before updateButtons, which dereferences it.
     */
    override fun onCreate() {
        super.onCreate()
        getManager(OnBoardingManager::class.java).setStatusBarGradiant(
                activity,
                R.drawable.gradient_diagonal_business,
                true
        )
        rootView?.findViewById<Button>(R.id.on_boarding_button)?.setOnClickListener {
            validateAndHandleAnswer("")
            getManager(OnBoardingManager::class.java).moveToNextStage()
        }

        resetController()
        hideKeyboard()
        manager = getManager(UserSettingsManager::class.java)
        updateButtons()

        // The toggle is not followed by updateButtons, because this box is driven by
        // onCallForwardingStateChanged instead.
        ifAllForwardingSwitch?.setOnClickListener {
            getManager(PhoneManager::class.java).toggleCallForwarding()
        }
        // After each toggle, updateButtons re-reads all three stored flags, so the checkboxes show
        // the values held by UserSettingsManager.
        ifBusySwitch?.setOnClickListener {
            getManager(PhoneManager::class.java).toggleCallForwardingBusy()
            updateButtons()
        }
        ifNotAnsweredSwitch?.setOnClickListener {
            getManager(PhoneManager::class.java).toggleCallForwardingNotAnswered()
            updateButtons()
        }
        ifOutOfReachSwitch?.setOnClickListener {
            getManager(PhoneManager::class.java).toggleCallForwardingOutOfReach()
            updateButtons()
        }
    }

    /**
     * Back closes the whole activity instead of stepping to a previous stage.
     */
    override fun onBackPressed(): Boolean {
        activity.finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        getManager(OnBoardingManager::class.java).setStatusBarGradiant(
                activity,
                R.drawable.gradient_diagonal_business,
                true
        )
        updateButtons()
    }

    /**
     * Copies the three stored settings onto their checkboxes. The all-forwarding box is left
     * unchanged.
     */
    private fun updateButtons() {
        ifBusySwitch?.isChecked = manager!!.getIsBusy()
        ifNotAnsweredSwitch?.isChecked = manager!!.getIsNotAnswered()
        ifOutOfReachSwitch?.isChecked = manager!!.getIsOutOfReach()
    }

    /**
     * param must be an OnBoardingStageData with a non-null animateNext, since the flag is
     * dereferenced with !!.
     */
    fun resetController() {
        val continueButton = rootView?.findViewById<GradientButton>(R.id.on_boarding_button)

        val animate = (param as OnBoardingStageData?)?.animateNext
        if (animate!!) {
            // The button starts one screen width to the right, for example +1080 px on a 1080 px
            // wide screen. After 100 ms it slides back to 0 over 500 ms.
            continueButton?.setTranslationX(screenWidth.toFloat())
            continueButton?.animate()?.setStartDelay(100)?.setDuration(500)?.translationX(0f)?.start()
        }

        // Replaces any click listener already set on on_boarding_button. When isOneStateOn() is
        // true, a dialog with id NO_STAGES_ON is shown and the stage does not change. Otherwise
        // continueToNextStage runs.
        continueButton?.setOnClickListener {
            if (getManager(UserSettingsManager::class.java).isOneStateOn()) {

                dispatchEvent(
                        ControllerV1_GenericDialog.ShowGenericMessage::class.java,
                        object : Processor<ControllerV1_GenericDialog.ShowGenericMessage> {
                            override fun process(module: ControllerV1_GenericDialog.ShowGenericMessage?) {
                                var message = "Please apply at least one option"
                                module!!.showDialog(ControllerV1_GenericDialog.DialogModelObject()
                                        .setDialogId(ControllerV1_GenericDialog.ShowGenericMessage.NO_STAGES_ON)
                                        .setTitle(message)
                                        .setPositive("ok"))
                            }
                        })
            } else {
                continueToNextStage()
            }

        }
    }


    /**
     * When validate passes, a Company is built from the username, the configuration locale's
     * country code and the default locale's display language. Its country is then replaced with
     * the SIM country code and its scope is set, and the method returns true. When validate fails,
     * onError shows a toast and the method returns false.
     */
    fun validateAndHandleAnswer(num: String): Boolean {

        if (validate(num)!!) {
            var resources = activity.resources
            val config = resources.configuration
            val countryName = config.locale.country

            val defaultLocal = Locale.getDefault()
            val locale = defaultLocal.displayLanguage
            val company = ai.over.messages.network.entities.Company(null, getManager(UserSettingsManager::class.java).getUsername(), countryName, locale, null, null)
            company!!.country = getManager(PhoneManager::class.java).getSimCountryCode()
            company!!.scope = "callscreening.example"
            return true
        } else {
            onError()
            return false
        }
    }


    fun validate(string: String?): Boolean? {
        return true
    }

    /**
     * Shows the default onboarding error as a long toast.
     */
    fun onError() {
        toastLong(R.string.OnBoarding_Error_default)
    }
}
