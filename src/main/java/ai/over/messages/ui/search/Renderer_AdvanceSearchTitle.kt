/*
 * Renders a header row with a left and a right title. A tap on the right title sets the row's tag
 * to "see All" and fires the row's own click, so the list's item-click listener learns which part
 * was tapped.
 */
package ai.over.messages.ui.search

import ai.over.messages.R

import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_AdvanceSearchTitle : ItemRenderer<Renderer_AdvanceSearchTitle.AdvanceSearchTitle> {
    override fun extractViews(rootView: View?) {
        // rootView must not be null here, and both TextViews must be found before render runs.
        leftTitle = rootView!!.findViewById(R.id.titleLeft)
        rightTitle = rootView.findViewById(R.id.titleRight)
    }

    constructor() : super(R.layout.renderer_advance_search_title)

    override fun render(item: AdvanceSearchTitle) {
        leftTitle.text = item.leftTitle
        rightTitle.text = item.rightTitle

        rightTitle.setOnClickListener {
            // the tag tells the click listener of the row that "see all" was pressed
            getRootView().tag = "see All"
            getRootView().callOnClick();

        }
    }
    lateinit var leftTitle: TextView
    lateinit var rightTitle: TextView


    class AdvanceSearchTitle(val leftTitle: String, val rightTitle: String)
}
