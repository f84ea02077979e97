/*
 * Background image behind the onboarding screens. It registers with OnBoardingManager as the
 * progress listener. After sign-in it shows the Business usage type's drawable, and after sign-out
 * it clears the image. On creation it applies the signed-in image at once when the current stage
 * is already past SignIn, so a resumed flow does not wait for a callback.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.settings.UsageType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.nu.art.infra.android.core.infraApi.Controller

class Controller_OnBoardingBackground : Controller(R.layout.controller_onboarding_bg), OnBoardingManager.OnBoardingProgressListener {
	private var imgBackground: ImageView? = null
	private var imgLogo: ImageView? = null
	private var linesContainer: LinearLayout? = null
	override fun extractViews(rootView: View?) {
		imgLogo = rootView?.findViewById(R.id.img_logo)
		imgBackground = rootView?.findViewById(R.id.img_background)
		linesContainer = rootView?.findViewById(R.id.bottom_lines_container)
	}

	override fun onCreate() {
		super.onCreate()
		val manger = getManager(OnBoardingManager::class.java)
		manger.setOnBoardingProgressListener(this)
		// The comparison uses enum ordinals, so it depends on the declaration order of the Stage
		// values.
		if (manger.currentStage.ordinal > OnBoardingManager.Stage.SignIn.ordinal)
			onSignedIn()
	}



	override fun onSignedIn() {
			// The !! throws if the Business usage type has no drawable resource.
			imgBackground?.setImageResource(UsageType.Business.drawableColorResId!!)
	}

	override fun onSignedOut() {
		imgBackground?.setImageBitmap(null)
	}

    /**
     * Stage changes do not affect the background.
     */
    override fun onStageChanged(stage: OnBoardingManager.Stage?) {
    }

}
