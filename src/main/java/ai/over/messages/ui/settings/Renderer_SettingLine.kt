/*
 * A row type that carries no data and binds no views, so its layout is the entire row.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import android.view.View
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_SettingLine
	: ItemRenderer<Renderer_SettingLine.SettingLine>(R.layout.renderer_setting_line) {
	class SettingLine()

	override fun extractViews(rootView: View?) {
	}

	override fun render(item: SettingLine?) {
	}
}
