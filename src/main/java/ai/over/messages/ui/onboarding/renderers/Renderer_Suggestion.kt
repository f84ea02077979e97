/*
 * Shows a suggestion string and pops its view in from zero scale after a random stagger. Taps on
 * the title are passed on to the root view's click.
 */
package ai.over.messages.ui.onboarding.renderers

import ai.over.messages.R

import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

import java.util.Random

open class Renderer_Suggestion : ItemRenderer<String>(R.layout.renderer_suggestion) {

	var title: TextView? = null

	override fun render(item: String?) {
		title?.text = item
		rootView?.scaleX = 0f
		rootView?.scaleY = 0f
		// The random part is 0 to 200 ms in 50 ms steps, so the pop starts 200 to 400 ms after
		// render.
		val delay = Random().nextInt(5) * 50
		rootView?.animate()?.setStartDelay(200 + delay.toLong())?.scaleY(1f)?.setDuration(200)?.scaleX(1f)?.start()


		// This lets the root's click handling also receive taps that land on the title.
		title?.setOnClickListener {
			rootView.performClick()
		}
	}

	override fun extractViews(rootView: View?) {
		title = rootView?.findViewById(R.id.title)
	}
}
