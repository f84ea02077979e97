/*
 * Renders a settings row with a title and an optional checkbox, and colors the title with the
 * item's color resource.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_SettingCheckBox
	: ItemRenderer<Renderer_SettingCheckBox.SettingsCheckBoxItem>(R.layout.renderer_settings_item_check_box) {


	private var title1: TextView? = null
	private var checkBox: CheckBox? = null

	override fun extractViews(rootView: View?) {
		title1 = rootView?.findViewById(R.id.title1)
		checkBox = rootView?.findViewById(R.id.checkbox)
	}

	class SettingsCheckBoxItem(var title1: String,
		var textColor: Int,
		var showCheckBox: Boolean,
		var isChecked: Boolean)

	override fun render(item: SettingsCheckBoxItem?) {
		title1?.setTextColor(getColor(item!!.textColor))
		title1?.text = item?.title1
		/**
		 * When showCheckBox is false the checkbox is set to GONE and isChecked is not applied.
		 * When it is true, the checked state is set before the box is made visible.
		 */
		if (item!!.showCheckBox) {
			checkBox?.isChecked = item.isChecked
			checkBox?.visibility = View.VISIBLE
		} else {
			checkBox?.visibility = View.GONE
		}
	}
}
