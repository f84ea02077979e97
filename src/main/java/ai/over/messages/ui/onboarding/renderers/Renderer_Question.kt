/*
 * Renders a question row with a small title, a large title and a check box. extractViews finds all
 * three views, and render fills them.
 */
package ai.over.messages.ui.onboarding.renderers

import ai.over.messages.R
import ai.over.messages.network.entities.Question

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

open class Renderer_Question : ItemRenderer<Renderer_Question.QuestionItem>(R.layout.renderer_question) {

	var title: TextView? = null
	var bigTitle: TextView? = null
	var checkBox: CheckBox? = null

	/**
	 * Every view is reset first so a reused view keeps none of the previous item's text or check
	 * state. A null item leaves the titles blank, and a null selected leaves the box unchecked.
	 */
	override fun render(item: QuestionItem?) {
		title?.text = ""
		bigTitle?.text = ""
		checkBox?.isChecked = false
		item?.let {
			title?.text = it.title
		}
		item?.let {
			bigTitle?.text = it.bigTitle
		}
		item?.selected?.let {
			checkBox?.isChecked = it
		}
	}

	override fun extractViews(rootView: View?) {
		title = rootView?.findViewById(R.id.title)
		bigTitle = rootView?.findViewById(R.id.big_title)
		checkBox = rootView?.findViewById(R.id.checkbox)
	}

	/**
	 * render does not read q.
	 */
	class QuestionItem(val title: String, val bigTitle: String, val selected: Boolean?, val q: Question?)
}
