/*
 * Renders a playlist section header by copying the item's text into the layout's text view, found
 * once in extractViews.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R
import android.view.View
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class RendererV1_PlayListTitleItem protected constructor() : ItemRenderer<RendererV1_PlayListTitleItem.PlayListTitleItem>(R.layout.renderer_v1__play_list_title_item) {
	private var text: TextView? = null

	override fun extractViews(view: View) {
		text = view.findViewById(R.id.text)
	}

	override fun render(item: PlayListTitleItem) {
		// Needs extractViews to run first; otherwise text is null and !! throws.
		text!!.text = item.text
	}

	class PlayListTitleItem(val text: String)
}
