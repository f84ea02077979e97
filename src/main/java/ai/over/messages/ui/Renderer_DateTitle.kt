/*
 * Renders a DateTitleItem by copying its title into the layout's title view, which extractViews
 * must look up first.
 */
package ai.over.messages.ui

import ai.over.messages.R

import android.view.View

import com.nu.art.infra.android.core.infraApi.ItemRenderer
import com.nu.art.infra.android.ui.widget.TypefaceTextView

class Renderer_DateTitle : ItemRenderer<Renderer_DateTitle.DateTitleItem>(R.layout.renderer_date_title) {
	var name: TypefaceTextView? = null

	override fun extractViews(rootView: View?) {
		name = rootView?.findViewById(R.id.title)
	}

	override fun render(item: DateTitleItem?) {
		name?.text = item?.title
	}

	/**
	 * Counts only the seconds within the hour. 125 gives "2 min 5 secs", 45 gives "45 secs", and
	 * 3600 gives null because both parts are zero.
	 */
	private fun formatDuration(duration: Int): String? {
		val sec = duration % 60
		val min = duration % 3600 / 60
		return if (sec != 0 || min != 0) {
			if (min == 0) sec.toString() + " secs" else min.toString() + " min " + sec + " secs"
		} else null
	}

	class DateTitleItem(var title: String?)

}
