/*
 * Onboarding step that asks for the READ_CONTACTS runtime permission and, once it is granted,
 * starts a contacts sync and moves the flow to the Main stage. The button calls showPermission,
 * which counts attempts in requestCounter and uses one request overload on the first attempt and
 * the activity-taking overload after that. A rejection shows a toast and calls showPermission
 * again after 500 ms. On the later attempts, a don't-ask-again result either continues, if the
 * permission is in fact granted, or shows a dialog that leads to the app settings.
 */
package ai.over.messages.ui.onboarding

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.contacts.ContactsSyncManager
import ai.over.messages.ui.ControllerV1_GenericDialog.DialogModelObject
import ai.over.messages.ui.ControllerV1_GenericDialog.ShowGenericMessage
import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import com.nu.art.infra.android.core.infraApi.BaseActivity.ControllerLayer
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.interfaces.Processor
import com.nu.art.infra.android.managers.RuntimePermissionManager
import com.nu.art.infra.android.ui.animations.AnimationV1_Slide
import com.nu.art.infra.android.ui.widget.GradientButton

class Controller_ContactPermission : Controller(R.layout.controller_contact_permission),
	OnBoardingManager.OnBoardingListener {
	/**
	 * stage is force-unwrapped, so a null stage throws here. The layer is not kept in the stack, so
	 * back navigation will not return to it.
	 */
	override fun moveToStage(stage: OnBoardingManager.Stage?) {
		addContentController(
			ControllerLayer(R.id.ControllerContent, stage?.cls)
				.setKeepInStack(false)
				.addTransition(AnimationV1_Slide(false))
				.setParam(getManager(OnBoardingManager::class.java).getParamForStage(stage!!))
		)
	}

	/**
	 * Only updates the manager's current stage to CallForwarding; no layer is added here.
	 */
	override fun goToPreviousStage() {
		getManager(OnBoardingManager::class.java).currentStage = OnBoardingManager.Stage.CallForwarding
	}

	override fun continueToNextStage() {
		val stageMain = OnBoardingManager.Stage.Main
		getManager(OnBoardingManager::class.java).currentStage = stageMain
		// Unlike the layers added by moveToStage, the Main layer is kept in the stack.
		addContentController(
			ControllerLayer(R.id.ControllerContent, stageMain.cls)
				.setKeepInStack(true)
				.addTransition(AnimationV1_Slide(false))
				.setParam(getManager(OnBoardingManager::class.java).getParamForStage(stageMain))
		)
	}

	/**
	 * Counts calls to showPermission for this controller instance and is only ever incremented. So
	 * the first call sees 1 and every later call, including the automatic retries, sees 2 or more
	 * and takes the else branch.
	 */
	private var requestCounter: Int = 0

	override fun onCreate() {
		getManager(OnBoardingManager::class.java).setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true)
		super.onCreate()
		hideKeyboard()
		val ctaButton = rootView?.findViewById<Button>(R.id.on_boarding_button)
		ctaButton?.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				showPermission()
			}
		})
		resetController()

	}

	fun resetController() {
		val ctaButton = rootView?.findViewById<GradientButton>(R.id.on_boarding_button)
		// The !! throws if param is missing, is not OnBoardingStageData, or has a null
		// animateNext.
		val animateNext = (param as OnBoardingStageData?)?.animateNext!!
		if (animateNext) {
			// The button starts one screen width to the right and slides back to 0 over 500 ms,
			// after a 100 ms delay.
			ctaButton?.setTranslationX(screenWidth.toFloat())
			ctaButton?.animate()?.setStartDelay(100)?.setDuration(500)?.translationX(0f)?.start()
		}
	}

	fun showPermission() {
		requestCounter++
		if (requestCounter <= 1) {
			// request the permission
			getManager(RuntimePermissionManager::class.java).requestPermission(
				object : RuntimePermissionManager.PermissionResultListener {
					override fun onPermissionsRejected(rejected: Array<String>?) {
						toastLong(R.string.Error_Contact_Permission)
						// The retry runs after requestCounter has already been incremented, so it
						// always uses the activity overload below.
						postOnUI(500, object : Runnable {
							override fun run() {
								showPermission()
							}
						})
					}

					override fun onAllPermissionsGranted() {
						getManager(ContactsSyncManager::class.java).syncContacts()
						continueToNextStage()
					}

					// On the first attempt a don't-ask-again result is ignored.
					override fun onCheckDontAskAgain() {}
				},
				Manifest.permission.READ_CONTACTS
			)
		} else {
			// request the permission
			getManager(RuntimePermissionManager::class.java).requestPermission(activity,
				object : RuntimePermissionManager.PermissionResultListener {
					override fun onPermissionsRejected(rejected: Array<String>?) {
						toastLong(R.string.Error_Contact_Permission)
						postOnUI(500, object : Runnable {
							override fun run() {
								showPermission()
							}
						})
					}

					override fun onAllPermissionsGranted() {
						getManager(ContactsSyncManager::class.java).syncContacts()
						continueToNextStage()
					}

					override fun onCheckDontAskAgain() {
						// Checks the actual permission state, because this callback alone does not
						// say whether the permission is held.
						val isPermissionGranted: Boolean = ContextCompat.checkSelfPermission(
							activity,
							Manifest.permission.READ_CONTACTS
						) == PackageManager.PERMISSION_GRANTED
						if (isPermissionGranted) {
							getManager(ContactsSyncManager::class.java).syncContacts()
							continueToNextStage()
						} else {
							dispatchEvent(
								ShowGenericMessage::class.java,
								object : Processor<ShowGenericMessage> {
									override fun process(msg: ShowGenericMessage) {
										val dialogMessage = getString(R.string.permissions_contacts_message_dialog)
										// The dialog has id 205. Cancel just dismisses it, while
										// OK opens the app's system settings page.
										msg.showDialog(
											DialogModelObject()
												.setDialogId(205)
												.setTitle(dialogMessage)
												.setNegative("CANCEL")
												.setPositive("OK", object : View.OnClickListener {
													override fun onClick(v: View) {
														getManager(RuntimePermissionManager::class.java).openAppSettings()
													}
												})
										)
									}
								}
							)
						}
					}
				}, Manifest.permission.READ_CONTACTS
			)
		}

	}

	override fun onResume() {
		super.onResume()
		hideKeyboard()
		getManager(OnBoardingManager::class.java).setStatusBarGradiant(activity, R.drawable.gradient_diagonal_business, true)
	}

	override fun extractViews(rootView: View?) {

	}

	/**
	 * Back closes the whole activity instead of returning to an earlier onboarding stage.
	 */
	override fun onBackPressed(): Boolean {
		activity.finish()
		return true
	}
}
