/*
 * Binds a header item's name and number to two text views found in the header layout. extractViews
 * must run first, or the null-checked fields turn render into a no-op.
 */
package ai.over.messages.ui.onboarding.renderers

import ai.over.messages.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_NavigationHeader : ItemRenderer<Renderer_NavigationHeader.HeaderItem>(R.layout.renderer_navigation_header) {

	var img: ImageView? = null
	var name: TextView? = null
	var number: TextView? = null


	/**
	 * A null item sets both text views to null text rather than skipping them.
	 */
	override fun render(item: HeaderItem?) {
		name?.text = item?.name
		number?.text = item?.number
	}

	override fun extractViews(rootView: View?) {
		img = rootView?.findViewById(R.id.item_image)
		name = rootView?.findViewById(R.id.item_title_text)
		number = rootView?.findViewById(R.id.item_number_text)
	}

	class HeaderItem(var name: String, var number: String, var picUrl: String)
}
