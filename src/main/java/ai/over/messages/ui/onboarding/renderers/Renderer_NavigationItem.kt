/*
 * Shows one navigation entry by writing its title into the layout's title view, which extractViews
 * looks up for each inflated view.
 */
package ai.over.messages.ui.onboarding.renderers

import ai.over.messages.R

import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_NavigationItem : ItemRenderer<Renderer_NavigationItem.NavigationItem>(R.layout.renderer_navigation_item) {

	var title: TextView? = null

	/**
	 * A null item or a null title clears the text.
	 */
	override fun render(item: NavigationItem?) {
		title?.text = item?.title
	}

	override fun extractViews(rootView: View?) {
		title = rootView?.findViewById(R.id.title)
	}

	class NavigationItem(var title: String?)
}
