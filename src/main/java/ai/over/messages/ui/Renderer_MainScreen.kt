/*
 * Renders a plain string into the title TextView of renderer_main_screen; a null item blanks the
 * text.
 */
package ai.over.messages.ui

import ai.over.messages.R

import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_MainScreen : ItemRenderer<String>(R.layout.renderer_main_screen) {
	var title: TextView? = null

	override fun extractViews(rootView: View?) {
		title = rootView?.findViewById(R.id.title)
	}

	override fun render(item: String?) {
		title?.text = item

	}
}
