/*
 * Shows the settings screen as a vertical list whose rows are rebuilt by the inner resolver each
 * time the adapter's data model is invalidated: on resume, on a call-forwarding state change and
 * on back press. The resolver acts as both the adapter's data source and its click listener. A
 * click is matched to a row by comparing it with the item instances that the latest resolve stored
 * in this controller's fields. The matched row opens the number-info screen, an email chooser, a
 * share chooser, or a logout confirmation dialog.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.telephony.CallForwardingStateChangedListener
import ai.over.messages.managers.telephony.PhoneManager
import ai.over.messages.ui.ControllerV1_GenericDialog
import ai.over.messages.ui.Renderer_ScreenHeader
import ai.over.messages.ui.Renderer_ScreenHeader.ScreenHeaderItem
import ai.over.messages.ui.settings.Renderer_CallForwading.CallForwadingItem
import ai.over.messages.ui.settings.Renderer_Setting.SettingsItem
import ai.over.messages.ui.settings.Renderer_SettingCheckBox.SettingsCheckBoxItem
import ai.over.messages.ui.settings.Renderer_SettingLine.SettingLine
import ai.over.messages.ui.settings.Renderer_SettingTitle.SettingTitleItem
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.LinearLayout
import com.nu.art.infra.android.core.infraApi.BaseActivity.ControllerLayer
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel
import com.nu.art.infra.android.ui.animations.AnimationV1_BlurBackground
import java.util.Locale

class Controller_Settings
	: Controller(R.layout.controller_settings),
	CallForwardingStateChangedListener {

	// Dialog id given to the logout confirmation dialog model.
	private val LOGOUT_ID = 101

	// Nullable because extractViews may receive a null root, so every later use goes through a
	// safe call.
	private var recyclerView: RecyclerView? = null
	// This field and the other lateinit item fields are assigned only in resolve, so a click
	// handled before the first resolve would hit an uninitialized property.
	private lateinit var feedbackItem: SettingsItem
	private lateinit var callForwarding: CallForwadingItem
	private lateinit var share: SettingsItem
	private lateinit var logoutItem: SettingsItem
	private var changePasswordItem: SettingsItem? = null

	// Registers one renderer class per row type; the item classes given to the data model must
	// match these renderers.
	private lateinit var adapter: GenericRecyclerAdapter<Any>

	private lateinit var resolver: SettingsResolver

	override fun extractViews(rootView: View?) {
		recyclerView = rootView?.findViewById(R.id.recycler_view)
	}

	override fun onCreate() {
		super.onCreate()
		getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.AppBackground), activity)
		// The adapter and resolver must exist before the recycler view is wired, because the
		// resolver is installed as both the data source and the click listener.
		adapter = GenericRecyclerAdapter(
			Renderer_Setting::class.java,
			Renderer_ScreenHeader::class.java,
			Renderer_SettingTitle::class.java,
			Renderer_SettingLine::class.java,
			Renderer_SettingCheckBox::class.java,
			Renderer_CallForwading::class.java
		)
		resolver = SettingsResolver()
		adapter.dataModelResolver = resolver
		adapter.setItemClickedListener(resolver)
		recyclerView?.layoutManager = LinearLayoutManager(activity,
			LinearLayout.VERTICAL,
			false)
		recyclerView?.adapter = adapter
	}


	override fun onResume() {
		super.onResume()
		// Refreshes the rows on every resume so the call-forwarding status reflects settings
		// changed elsewhere.
		adapter.invalidateDataModel()
	}

	// Both arguments are ignored; any change just triggers a rebuild, which re-reads all three
	// forwarding flags.
	override fun onCallForwardingStateChanged(type: String?, state: Boolean) {
		adapter.invalidateDataModel()
	}

	override fun onBackPressed(): Boolean {
		adapter.invalidateDataModel()
		return super.onBackPressed()
	}

	// Uses the same data model instance for rendering and for mapping click positions back to
	// items.
	inner class SettingsResolver : Resolver<ArrayDataModel<Any>>, GenericRecyclerAdapter.OnRecyclerItemClickListener {
		override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
			// Positions follow the order built in resolve: 0 is the header, 2 is call forwarding,
			// 4 feedback, 5 share, 7 logout.
			val item = dataModel.getItemByIndex(position)
			// These classes do not override equals, so this is an identity check against the
			// instances the last resolve created and added.
			if (item == logoutItem) {
				tiggerLogout()
				toastDebug("LOGOUT!")
			}
			if (item == callForwarding) {
				val layer = ControllerLayer(R.id.ForegroundContent,
					Controller_MessagesNumberInfo::class.java)
				// Keeps the settings screen underneath while the number-info controller is shown
				// in the foreground container.
				addContentController(layer.setKeepBackground(true))
			}
			if (item == feedbackItem) {
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
				val intent = Intent(Intent.ACTION_SENDTO)
				intent.data = Uri.parse("mailto: support@mail.example")
				startActivity(Intent.createChooser(intent, "Feedback"))
			}

			if (item == share) {
				// If the share intent cannot be started, the exception is caught and the click
				// does nothing.
				try {
					val sendIntent = Intent().apply {
						action = Intent.ACTION_SEND
						type = "text/plain"
						putExtra(Intent.EXTRA_SUBJECT, "My application name")
						putExtra(Intent.EXTRA_TEXT,
							getString(R.string.share_app_text) + "https://play.google.com/store/apps/details?id=com.example.app\n\n")
					}
					startActivity(Intent.createChooser(sendIntent, "choose one"))
				} catch (e: Exception) {
				}
			}
		}

		/**
		 * Created once per resolver and cleared on every resolve, so the adapter always sees the
		 * same model object.
		 */
		val dataModel = ArrayDataModel<Any>(SettingsItem::class,
			ScreenHeaderItem::class,
			SettingTitleItem::class,
			SettingLine::class,
			SettingsCheckBoxItem::class,
			CallForwadingItem::class)

		/**
		 * Creates fresh item instances on every call and replaces the fields, so the fields and
		 * the list entries stay the same objects for the click checks.
		 */
		override fun resolve(): ArrayDataModel<Any> {
			logoutItem = SettingsItem(getString(R.string.Text_Logout),
				R.color.red1)
			feedbackItem = SettingsItem("Send feedback", R.color.black)
			share = SettingsItem("Share", R.color.black)
			callForwarding = getCallForwardingItem()
			// Clearing first keeps repeated invalidations from appending duplicate rows.
			dataModel.clear()
			dataModel.add(ScreenHeaderItem("Settings", "Customize your preference", null, null, 0L))
			dataModel.add(SettingTitleItem("Telephony Settings"))
			dataModel.add(callForwarding)
			dataModel.add(SettingTitleItem("Example App"))
			dataModel.add(feedbackItem)
			dataModel.add(share)
			dataModel.add(SettingLine())
			dataModel.add(logoutItem)
			return dataModel
		}

		private fun getCallForwardingItem(): CallForwadingItem {
			val manager = getManager(UserSettingsManager::class.java)
			// Forwarding counts as active when any of the conditional forwardings is set
			val (title, color) = if (manager.isBusy || manager.isOutOfReach || manager.isNotAnswered) {
				activity.getString(R.string.active) to R.color.blue3
			} else {
				activity.getString(R.string.not_active) to R.color.red1
			}

			// A Locale with an empty language and the SIM's ISO country yields the country name in
			// the default locale; a SIM reporting "fr" gives the title "France Number".
			val countryName = Locale("",
				(activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso).displayCountry

			return CallForwadingItem("$countryName Number", title, color)
		}
	}


	// Shows a non-cancelable confirmation dialog over a blurred background. Its positive button
	// first asks PhoneManager to disable everything and calls logout only in the after callback,
	// so logout follows the disabling. The negative button only carries the cancel label.
	private fun tiggerLogout() {

		val dialogModel = ControllerV1_GenericDialog.DialogModelObject()
			.setTitle(getString(R.string.Text_Logout))
			.setDialogId(LOGOUT_ID)
			.setPositive(getString(R.string.Text_Logout), object : View.OnClickListener {
				override fun onClick(v: View?) {
					getManager(PhoneManager::class.java).disableAll(object : PhoneManager.DisableCallback {
						override fun after() {
							getManager(UserSettingsManager::class.java).logout()
						}
					})
				}
			})
			.setCancelable(false)
			.setNegative(getString(R.string.Text_Cancel))
		val layer = ControllerLayer(R.id.ForegroundContent,
			ControllerV1_GenericDialog::class.java)
		val window = activity.window
		// The app's root content view is passed to the blur transition as the view shown behind
		// the dialog.
		val view = window.decorView.findViewById<View>(android.R.id.content)
		addContentController(layer.addTransition(AnimationV1_BlurBackground(R.id.dialog_bg, view))
			.setParam(dialogModel)
			.setKeepBackground(true))
	}

}
