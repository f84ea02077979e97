/*
 * Base for onboarding controllers whose onBackPressed consumes the back press by returning true
 * and doing nothing else.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.managers.OnBoardingManager

import com.nu.art.infra.android.core.infraApi.Controller

abstract class Controller_BaseOnBoarding(layoutId:Int): Controller(layoutId), OnBoardingManager.OnBoardingListener {
    override fun onBackPressed(): Boolean {
        return true
    }
}
