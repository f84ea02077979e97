/*
 * Renders one recent search as a row of text colored by a gradient from purple to blue4.
 */
package ai.over.messages.ui.search

import ai.over.messages.R

import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_SearchItem : ItemRenderer<Renderer_SearchItem.SearchItem>(R.layout.renderer_search_recent_item) {

    lateinit var title: TextView

    override fun extractViews(rootView: View?) {
        title = rootView!!.findViewById(R.id.title)

    }

    override fun render(data: SearchItem) {
        title.text = data.title
        // CLAMP fills points beyond the 20 px line from (20,0) to (0,20) with the end colors. A
        // glyph at (40,0) projects to -0.5, which clamps to 0 and gives purple, while (0,20) gives
        // blue4.
        val textShader = LinearGradient(20f, 0f,0f, 20f, intArrayOf(getColor(R.color.purple),
                getColor(R.color.blue4)), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
        title.paint.setShader(textShader)
    }

    class SearchItem(val title: String)
}
