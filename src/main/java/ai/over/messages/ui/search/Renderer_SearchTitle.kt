/*
 * Renders a plain section title row for the recent-search list by writing its title string into
 * one TextView.
 */
package ai.over.messages.ui.search

import ai.over.messages.R

import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_SearchTitle : ItemRenderer<Renderer_SearchTitle.SearchRecentTitle> {
    lateinit var title: TextView

    override fun extractViews(rootView: View?) {
        // rootView must not be null, and title has to be set here before render uses it.
        title = rootView!!.findViewById(R.id.title)
    }

    override fun render(data: SearchRecentTitle) {
        title.text = data.title
    }

    constructor() : super(R.layout.renderer_search_recent_title)

    class SearchRecentTitle(val title: String)
}
