/*
 * Renders a row of icon buttons into buttons_container. Each render clears the container and adds
 * one ImageView per Buttons value, whatever item is passed.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class RendererV1_Buttons protected constructor() : ItemRenderer<Buttons>(R.layout.custom_buttons) {
	private var tabsContainer: LinearLayout? = null

	override fun extractViews(rootView: View) {
		tabsContainer = rootView.findViewById(R.id.buttons_container)
	}

	override fun render(item: Buttons) {
		tabsContainer?.removeAllViews()
		// Zero width with weight 1 splits the row evenly among the icons. Every added view shares
		// this one params object.
		val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
		for (button in Buttons.values()) {
			val tabView = getTabView(button)
			tabsContainer!!.addView(tabView, params)
		}
	}

	/**
	 * Builds one icon view from the application context, slightly enlarged and padded, over the
	 * app selector background.
	 */
	private fun getTabView(button: Buttons): ImageView {
		val tabView = ImageView(getApplication())
		tabView.scaleType = ImageView.ScaleType.CENTER
		tabView.scaleX = 1.1f
		tabView.scaleY = 1.1f
		tabView.setBackgroundResource(R.drawable.app_selector)
		tabView.setPadding(8, 8, 8, 8)
		tabView.setImageResource(button.buttonResId)
		tabView.setOnClickListener {
		}
		return tabView

	}

}
