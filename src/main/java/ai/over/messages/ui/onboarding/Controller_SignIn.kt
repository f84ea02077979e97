/*
 * Shows the sign-in entry screen of onboarding. On creation it clears the controller stack except
 * for itself, sets a white status bar and wires the sign-in button to log an analytics event and
 * ask OnBoardingManager to move to the next stage. continueToNextStage records Web_Login and opens
 * Controller_Register with WebViewParams built from the manager's sign-in link. Tapping the
 * environment view more than ten times opens a list whose QA and PRODUCTION entries pass the
 * matching enum value of each API to EnvironmentsAppManager.rest.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.EnvironmentsAppManager
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.analytics.AnalyticsManager
import ai.over.messages.network.IdentityApi
import ai.over.messages.network.MetaDataApi
import ai.over.messages.network.OverAiApi
import android.app.AlertDialog
import android.view.View
import android.widget.Button
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide
import com.nu.art.infra.android.ui.widget.TypefaceButton

class Controller_SignIn : Controller(R.layout.controller_signin), OnBoardingManager.OnBoardingListener {
    private var signInBtn: Button? = null
    /**
     * Caches the sign-in button for onCreate; the environment view must be in the layout or the !!
     * throws.
     */
    override fun extractViews(rootView: View?) {
        signInBtn = rootView?.findViewById(R.id.on_boarding_button)
        rootView?.findViewById<View>(R.id.environement_select)!!.setOnClickListener({
            changeEnvironement()
        })

    }

    override fun onCreate() {
        super.onCreate()
        activity.clearControllerStackButCurrent()
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)

        // The button logs START_LOG_IN before asking the manager to advance, so the event is
        // recorded before navigation starts.
        signInBtn?.setOnClickListener {
            getManager(AnalyticsManager::class.java).logEvent(AnalyticsManager.START_LOG_IN, false)
            getManager(OnBoardingManager::class.java).moveToNextStage()
        }
        resetController()

    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * No starting offset is set here, so the animation only moves the button back to translationX
     * 0 from wherever it is. The button is hidden when the stage's buttonText is null or empty and
     * shown otherwise, and animateNext must be non-null or the !! throws.
     */
    fun resetController() {
        val mSignInBtn = rootView?.findViewById<TypefaceButton>(R.id.on_boarding_button)
        if ((param as OnBoardingStageData?)?.animateNext!! && mSignInBtn != null) {
            mSignInBtn.animate()
                    ?.setStartDelay(100)
                    ?.setDuration(500)
                    ?.translationX(0f)
                    ?.start()
        }

        if ((param as OnBoardingStageData?)?.buttonText.isNullOrEmpty()) {
            mSignInBtn?.visibility = View.GONE
        } else {
            mSignInBtn?.visibility = View.VISIBLE
        }
    }

    fun onError() {
        toastLong(R.string.OnBoarding_Error_default)
    }

    override fun goToPreviousStage() {
    }

    override fun moveToStage(stage: OnBoardingManager.Stage?) {
        addContentController(
                BaseActivity.ControllerLayer(R.id.ControllerContent, stage?.cls)
                        .setKeepInStack(false)
                        .addTransition(AnimationV1_Slide(false))
                        .setParam(getManager(OnBoardingManager::class.java).getParamForStage(stage!!)))
    }

    /**
     * The tap counter is never reset, so the dialog opens on the 11th tap and on every tap after
     * it.
     */
    private var changeEnvironement: Int = 0
    fun changeEnvironement() {
        changeEnvironement++
        if (changeEnvironement > 10) {

            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Title")
            val array = arrayOf<CharSequence>("DEV", "QA", "STAGING", "PRODUCTION")
            // The index follows the array order: 1 selects the QA values and 3 the PRODUCTION
            // values of all four environments.
            builder.setItems(array) { dialogInterface, index ->
                when (index) {
                    0 -> {}
                    1 -> {
                        getManager(EnvironmentsAppManager::class.java).rest(IdentityApi.Environement.QA,
                            OverAiApi.Environement.QA,
                            OverAiApi.TelephonyEnvironement.QA,
                            MetaDataApi.Environement_Meta.QA)
                    }
                    2 -> {
                    }
                    3 -> {
                        getManager(EnvironmentsAppManager::class.java).rest(IdentityApi.Environement.PRODUCTION,
                            OverAiApi.Environement.PRODUCTION,
                            OverAiApi.TelephonyEnvironement.PRODUCTION,
                            MetaDataApi.Environement_Meta.PRODUCTION)
                    }
                }
            }
            builder.create().show()
        }
    }

    /**
     * Opens Controller_Register directly by class with the sign-in link as its WebViewParams, and
     * does not keep the background.
     */
    override fun continueToNextStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Web_Login)
        // open the sign-in link in the web view controller
        addContentController(BaseActivity.ControllerLayer(R.id.ControllerContent, Controller_Register::class.java)
                .setKeepInStack(false)
                .setParam(WebViewParams(getManager(OnBoardingManager::class.java).getSignInLink()))
                .setKeepBackground(false))
    }
}
