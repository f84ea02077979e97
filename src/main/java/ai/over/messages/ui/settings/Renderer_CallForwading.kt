/*
 * Renders the call-forwarding row as a title and a status subtitle, and colors the subtitle with
 * the item's color resource.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import android.view.View
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_CallForwading
	: ItemRenderer<Renderer_CallForwading.CallForwadingItem>(R.layout.renderer_settings_call_forwading) {
	var title: TextView? = null
	var subTitle: TextView? = null

	override fun extractViews(rootView: View?) {
		title = rootView?.findViewById(R.id.title)
		subTitle = rootView?.findViewById(R.id.subTitle)
	}

	class CallForwadingItem(
			var title: String,
			var subTitle: String,
			var textColor: Int)


	override fun render(item: CallForwadingItem?) {
		title?.text = item?.title
		subTitle?.text = item?.subTitle
		/**
		 * textColor is a color resource id such as R.color.blue3, resolved here through getColor.
		 */
		subTitle?.setTextColor(getColor(item!!.textColor))
	}
}
