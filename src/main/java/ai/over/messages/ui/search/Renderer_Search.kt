/*
 * Renderer for the search-box row: it only inflates its layout and binds no data, since Search
 * carries none.
 */
package ai.over.messages.ui.search

import ai.over.messages.R

import android.view.View

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_Search() : ItemRenderer<Renderer_Search.Search>(R.layout.renderer_search) {
    override fun extractViews(rootView: View?) {
    }

    override fun render(data: Search) {

    }

    class Search()
}
