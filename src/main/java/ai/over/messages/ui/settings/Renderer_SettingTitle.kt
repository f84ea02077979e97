/*
 * Shows one title string per settings row: extractViews caches the title1 TextView once, and
 * render copies each item's text into it.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import android.view.View
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_SettingTitle : ItemRenderer<Renderer_SettingTitle.SettingTitleItem>(R.layout.renderer_setting_title) {

    private var title1: TextView? = null

    override fun extractViews(rootView: View?) {
        title1 = rootView?.findViewById(R.id.title1)
    }

    override fun render(item: SettingTitleItem?) {
        // A null item sets the text to null, which clears the shown title.
        title1?.text = item?.title1
    }

    class SettingTitleItem(
        var title1: String
    )
}
