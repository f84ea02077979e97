/*
 * Runs the web-view step for registration, whose redirect prefix is set at construction. When the
 * web view reaches a URL starting with that prefix, it shows a loader, flags analytics as
 * after-register and hands the URL to OAuthManager. Back and cancel both return to SignIn, and
 * continueToNextStage moves to Nickname.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.OAuthManager
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.analytics.AnalyticsManager
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide

class Controller_Register: Controller_WebView(), OnBoardingManager.OnBoardingListener {

    /**
     * Set in init so that shouldRedirect has the prefix from construction onward.
     */
    init { redirectUrl = "app://redirect.example#code=" }

    override fun onBackPressed(): Boolean {goToPreviousStage(); return true }

    override fun moveToStage(stage: OnBoardingManager.Stage?) { addContentController(
        BaseActivity.ControllerLayer(R.id.ControllerContent, stage?.cls)
            .setKeepInStack(false)
            .addTransition(AnimationV1_Slide(false))
            .setParam(getManager(OnBoardingManager::class.java).getParamForStage(stage!!)))
    }

    override fun goToPreviousStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.SignIn)
        // Returning to SignIn adds no slide transition, unlike the forward moves.
        addContentController(BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.SignIn.cls)
            .setKeepInStack(false)
            .setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.SignIn)))
    }

    override fun continueToNextStage() {
        getManager(OnBoardingManager::class.java).setCurrentStage(OnBoardingManager.Stage.Nickname)
        addContentController(BaseActivity.ControllerLayer(R.id.ControllerContent, OnBoardingManager.Stage.Nickname.cls)
            .setKeepInStack(false)
            .addTransition(AnimationV1_Slide(false))
            .setParam(getManager(OnBoardingManager::class.java).getParamForStage(OnBoardingManager.Stage.Nickname)))
    }

    override fun onClickCancel() { goToPreviousStage() }

    /**
     * The loader stays up while OAuthManager handles the URL; the analytics flag is set before
     * that call.
     */
    override fun onRedirectUrlOpen(url: String) {
        showLoader()
        getManager(AnalyticsManager::class.java).setIsAfterRegister(true)
        getManager(OAuthManager::class.java).onUrlLoading(url)
    }

    /**
     * Prefix match only, so any URL that begins with redirectUrl counts, whatever value follows
     * it.
     */
    override fun shouldRedirect(url: String): Boolean = url.startsWith(redirectUrl)
}
