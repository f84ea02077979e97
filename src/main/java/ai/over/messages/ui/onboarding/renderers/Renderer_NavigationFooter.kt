/*
 * Binds the navigation footer layout to an item type that carries no data, so looking up views and
 * rendering do nothing.
 */
package ai.over.messages.ui.onboarding.renderers

import ai.over.messages.R

import android.view.View

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_NavigationFooter : ItemRenderer<Renderer_NavigationFooter.FooterItem>(R.layout.renderer_navigation_footer) {
	override fun extractViews(rootView: View?) {
	}

	class FooterItem

	override fun render(item: FooterItem?) {
	}
}
