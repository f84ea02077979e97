/*
 * Renders a single-line settings row, setting its text and applying the item's color resource id
 * to that text through getColor.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import android.view.View
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_Setting
	: ItemRenderer<Renderer_Setting.SettingsItem>(R.layout.renderer_settings_item) {
	private var title1: TextView? = null

	override fun extractViews(rootView: View?) {
		title1 = rootView?.findViewById(R.id.title1)
	}

	class SettingsItem(var title1: String,
		var textColor: Int)

	override fun render(item: SettingsItem?) {
		title1?.setTextColor(getColor(item!!.textColor))
		title1?.text=item?.title1
	}
}
