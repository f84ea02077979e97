/*
 * Hosts a tabbed main screen with one child controller per Screen value, all created in onCreate
 * and stacked hidden in a nested container. onCreate also builds an ImageView tab for each one and
 * lays the tabs out in a row in portrait or a column in landscape. handleScreenClicked switches
 * tabs: it swaps the tab icons between inactive and active, saves choices the user makes through
 * UserSettingsManager, and fades in the chosen controller. controllersMap and tabsViewMap, both
 * keyed by controller class, link each Screen to its controller and its tab, and are filled before
 * the first switch.
 */
package com.soltatix.contacts.ui

import ai.over.messages.R
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.ui.calllog.Controller_Inbox
import ai.over.messages.ui.contact.BottomPlayerListener
import ai.over.messages.ui.search.Controller_Search
import ai.over.messages.ui.settings.Controller_Settings
import android.content.res.Configuration
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.interfaces.UpdateUIListener

class Controller_MainScreen protected constructor() : Controller(R.layout.controller_main_screen), UpdateUIListener, BottomPlayerListener {

	private var tabsContainer: LinearLayout? = null
	private var currentScreen: Screen? = null

	private val controllersMap = HashMap<Class<out Controller>, Controller>()
	private val tabsViewMap = HashMap<Class<out Controller>, ImageView>()

	/**
	 * Each tab's inactive icon, active icon and controller class; declaration order is the order
	 * in which the tabs are added.
	 */
	enum class Screen(internal var buttonResId: Int, internal var buttonActiveResId: Int, internal var controllerClass: Class<out Controller>) {
		Inbox(R.drawable.ic_inbox_inactive, R.drawable.ic_inbox_active, Controller_Inbox::class.java),
		Search(R.drawable.ic_search_inactive, R.drawable.ic_search_active, Controller_Search::class.java),
		Settings(R.drawable.ic_settings_inactive, R.drawable.ic_settings_active, Controller_Settings::class.java);

		companion object {
			@Throws(Throwable::class)
			fun getScreenByClass(id: Class<*>): Screen {
				// Matches by class identity, and an unknown class throws
				// EnumConstantNotPresentException instead of returning null.
				return Screen.values().firstOrNull { it.controllerClass == id } ?: throw EnumConstantNotPresentException(Screen::class.java, "$id")
			}
		}
	}

	override fun OnOpenPlayer() {
	}

	override fun OnClosePlayer() {
	}

	override fun extractViews(rootView: View) {
		tabsContainer = findViewById(R.id.tabs_container) as LinearLayout?
	}

	@RequiresApi(Build.VERSION_CODES.M)
	override fun onCreate() {
		super.onCreate()
		activity.clearControllerStackButCurrent()

		for (screen in Screen.values()) {
			val controller = addNestedController(BaseActivity.ControllerLayer(R.id.nested_container, screen.controllerClass))
			controllersMap[screen.controllerClass] = controller
			// Stays hidden until its tab is chosen; the !! throws if the nested controller has no
			// root view.
			controller.rootView!!.visibility = View.GONE

			val tabView = getTabView(screen)
			val outValue = TypedValue()
			// Resolves the theme's selectableItemBackground so each tab shows the standard touch
			// feedback.
			activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
			tabView.setBackgroundResource(outValue.resourceId)
			tabsViewMap[screen.controllerClass] = tabView

			// Weight 1 with zero size along the bar's axis splits it evenly, so each of the three
			// tabs gets a third of the height in landscape or a third of the width in portrait.
			val layoutParams: LinearLayout.LayoutParams =
				if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						0, 1.0f
					)
				} else {
					LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
					)
				}

			tabsContainer!!.addView(tabView, layoutParams)
		}

		// On first creation Inbox opens by default, and fromUser false keeps that choice from
		// being saved as the user's.
		if (currentScreen == null) {
			try {
				// A non-empty string param goes to the inbox controller before it is shown; if the
				// cast throws, the catch also skips opening Inbox.
				val param = getParam() as String?
				if (!param.isNullOrEmpty()) {
					(controllersMap[Screen.Inbox.controllerClass] as Controller_Inbox).displayMessageFrom = param
				}
				handleScreenClicked(Screen.Inbox, false)
			} catch (e: Exception) {
			}
		}

	}

	override fun onResume() {
		super.onResume()
		// Applied on each resume so the soft keyboard leaves this layout unchanged.
		activity.window.setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
		)
		renderUI()
	}

	override fun onUpdateUI() {
		renderUI()
	}

	private fun renderUI() {
		getManager(MediaTrackManager::class.java).currentTrack
	}

	override fun onUpdateFailure() {
	}

	private fun getTabView(screen: Screen): ImageView {
		val tab = ImageView(activity)
		tab.scaleType = ImageView.ScaleType.CENTER
		tab.scaleX = 1.2f
		tab.scaleY = 1.2f
		tab.setImageResource(screen.buttonResId)
		// Clicks count as user choices and are saved in settings.
		tab.setOnClickListener {
			handleScreenClicked(screen, true)
		}
		return tab
	}

	private fun showController(controller: Controller?) {
		logInfo("Show Controller: ${controller?.javaClass?.simpleName}")
		// Starting at alpha 0 and animating to 1 over 100 ms gives a short fade-in, and
		// bringToFront draws the controller above its hidden siblings.
		controller?.rootView?.setAlpha(0f)
		controller?.rootView?.visibility = View.VISIBLE
		controller?.animate()?.alpha(1f)
			?.setInterpolator(AccelerateDecelerateInterpolator())
			?.setDuration(100)
			?.start()
		controller?.rootView?.bringToFront()
		// The child's onResume runs on every switch to it, not only through the activity
		// lifecycle.
		controller?.onResume()
	}

	private fun handleScreenClicked(screen: Screen, fromUser: Boolean) {
		// Reselecting the active tab does nothing: no save, no icon change, no fade.
		if (currentScreen == screen)
			return

		if (fromUser) {
			getManager(UserSettingsManager::class.java).setTabStage(screen)
		}

		// The previous tab goes back to its inactive icon before the new one is marked active.
		if (currentScreen != null) {
			val currentTabView = tabsViewMap[currentScreen!!.controllerClass]
			currentTabView?.setImageResource(currentScreen!!.buttonResId)
		}

		currentScreen = screen
		val tabView = tabsViewMap[screen.controllerClass]
		tabView?.setImageResource(screen.buttonActiveResId)
		showController(controllersMap[screen.controllerClass])
	}
}
