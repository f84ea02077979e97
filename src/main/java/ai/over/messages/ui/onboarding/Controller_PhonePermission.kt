/*
 * Runs the onboarding step that asks for READ_PHONE_STATE and moves on to number verification once
 * the permission is granted. The button calls showPermission, and its listener either continues to
 * VerifyNumber or, on rejection, shows a toast and asks again after 500 ms. The first request goes
 * to RuntimePermissionManager without the activity. Later requests pass the activity and also
 * handle the don't-ask-again case, by continuing if the permission is held or else offering the
 * app settings through a dialog event. goToPreviousStage and continueToNextStage record the new
 * stage in OnBoardingManager before adding its controller into ControllerContent.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.ui.ControllerV1_GenericDialog
import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.interfaces.Processor
import com.nu.art.infra.android.managers.RuntimePermissionManager
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide
import com.nu.art.infra.android.ui.widget.GradientButton

class Controller_PhonePermission : Controller(R.layout.controller_phone_permission), OnBoardingManager.OnBoardingListener {
    override fun extractViews(rootView: View?) {
    }

    /**
     * Adds the controller class of the given stage with a forward slide, not kept in the stack,
     * and passes it the manager's parameter for that stage; stage must be non-null or the !!
     * throws.
     */
    override fun moveToStage(stage: OnBoardingManager.Stage?) {
        addContentController(
            BaseActivity.ControllerLayer(R.id.ControllerContent, stage?.cls)
                .setKeepInStack(false)
                .addTransition(
                    AnimationV1_Slide(
                        false
                    )
                )
                .setParam(
                    getManager(OnBoardingManager::class.java).getParamForStage(stage!!)
                )
        )

    }

    /**
     * Records Nickname as the current stage before adding its controller, and uses a reverse slide
     * (AnimationV1_Slide(true)) so the move reads as going back.
     */
    override fun goToPreviousStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Nickname)
        addContentController(
            BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.Nickname.cls)
                .setKeepInStack(false)
                .addTransition(
                    AnimationV1_Slide(
                        true
                    )
                )
                .setParam(
                    getManager(OnBoardingManager::class.java).getParamForStage(
                        OnBoardingManager.Stage.Nickname
                    )
                )
        )

    }

    /**
     * Unlike the other transitions here, the VerifyNumber layer is kept in the stack.
     */
    override fun continueToNextStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.VerifyNumber)
        addContentController(
            BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.VerifyNumber.cls)
                .setKeepInStack(true)
                .addTransition(
                    AnimationV1_Slide(
                        false
                    )
                )
                .setParam(
                    getManager(OnBoardingManager::class.java).getParamForStage(
                        OnBoardingManager.Stage.VerifyNumber
                    )
                )
        )

    }

    /**
     * Applies the business gradient to the status bar, then, after base creation, hides the
     * keyboard, wires the button to the permission request and runs the entry animation.
     */
    override fun onCreate() {
        getManager(OnBoardingManager::class.java).setStatusBarGradiant(
            activity,
            R.drawable.gradient_diagonal_business,
            true
        )

        super.onCreate()
        hideKeyboard()
        val button = rootView?.findViewById<Button>(R.id.on_boarding_button)
        button?.setOnClickListener {
            showPermission()
        }
        resetController()
    }

    /**
     * Hides the keyboard and reapplies the same gradient on every resume, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        hideKeyboard()
        getManager(OnBoardingManager::class.java).setStatusBarGradiant(
            activity,
            R.drawable.gradient_diagonal_business,
            true
        )
    }

    /**
     * Counts showPermission calls for this controller's lifetime; only the first call takes the
     * request form without the activity. For example, first tap gives 1 and the first branch; the
     * automatic retry after a rejection gives 2 and the activity branch with don't-ask-again
     * handling.
     */
    private var requestCounter = 0
    /**
     * Back on this step finishes the whole activity instead of returning to Nickname; returning
     * true marks the press as handled.
     */
    override fun onBackPressed(): Boolean {
        activity.finish()
        return true
    }

    /**
     * Slides the button in from the right edge: it is offset by the screen width, then animated to
     * 0 after 100 ms over 500 ms. This happens only when the stage data's animateNext is true, and
     * the param must carry a non-null animateNext or the !! throws.
     */
    fun resetController() {
        val ctaButton = rootView?.findViewById<GradientButton>(R.id.on_boarding_button)
        if ((param as OnBoardingStageData?)?.animateNext!!) {
            ctaButton?.translationX = screenWidth.toFloat()
            ctaButton?.animate()
                ?.setStartDelay(100)
                ?.setDuration(500)
                ?.translationX(0f)
                ?.start()
        }

    }

    fun showPermission() {
        requestCounter++

        if (requestCounter <= 1) {
            getManager(RuntimePermissionManager::class.java).requestPermission(object : RuntimePermissionManager.PermissionResultListener {
                override fun onAllPermissionsGranted() {
                    continueToNextStage()
                }

                override fun onPermissionsRejected(rejectedPermissions: Array<out String>?) {
                    toastLong(R.string.Error_Call_Permission)
                    // Each retry increments requestCounter again, so every retry after the first
                    // request takes the activity branch.
                    postOnUI(500) {
                        showPermission()
                    }
                }

                override fun onCheckDontAskAgain() {
                }

            }, Manifest.permission.READ_PHONE_STATE)
        } else {
            getManager(RuntimePermissionManager::class.java).requestPermission(activity, object : RuntimePermissionManager.PermissionResultListener {
                override fun onAllPermissionsGranted() {
                    continueToNextStage()
                }

                override fun onPermissionsRejected(rejectedPermissions: Array<out String>?) {
                    toastLong(R.string.Error_Call_Permission)
                    postOnUI(500) {
                        showPermission()
                    }
                }

                override fun onCheckDontAskAgain() {
                    // continue if the permission is already granted, otherwise offer to open the app settings
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        continueToNextStage()
                    } else {
                        // The dialog is shown by dispatching a ShowGenericMessage event; the
                        // processor builds it with a fixed dialog id, and OK opens the app
                        // settings.
                        dispatchEvent(ControllerV1_GenericDialog.ShowGenericMessage::class.java, object : Processor<ControllerV1_GenericDialog.ShowGenericMessage> {
                            override fun process(event: ControllerV1_GenericDialog.ShowGenericMessage) {

                                val title = getString(R.string.permissions_calls_message_dialog)
                                event.showDialog(ControllerV1_GenericDialog.DialogModelObject()
                                    .setDialogId(205)
                                    .setTitle(title)
                                    .setNegative("CANCEL")
                                    .setPositive("OK") {
                                        getManager(RuntimePermissionManager::class.java).openAppSettings()
                                    })
                            }
                        })
                    }
                }
            }, Manifest.permission.READ_PHONE_STATE)
        }

    }
}
