/*
 * Renders a suggestion card with two titles, a background color, a background image and an icon,
 * then keeps the background image slowly breathing in scale. render clears every view before it
 * applies the item's optional resources, so a reused view shows nothing stale. Each render cancels
 * the two scale animators held in animators and replaces them with new ones.
 */
package ai.over.messages.ui.onboarding.renderers

import ai.over.messages.R

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

import java.util.Random

open class Renderer_SuggestionVertical : ItemRenderer<Renderer_SuggestionVertical.SuggestionBox>(R.layout.renderer_suggestion_vertical) {

	var title: TextView? = null
	var bigTitle: TextView? = null
	var imgBackground: ImageView? = null
	var imgIcon: ImageView? = null
	var layoutBackground: View? = null
	/**
	 * Holds the running scale animators so the next render can cancel them; otherwise they repeat
	 * without end.
	 */
	private val animators = ArrayList<ValueAnimator>()

	override fun render(item: SuggestionBox?) {
		title?.text = ""
		bigTitle?.text = ""
		imgBackground?.setImageBitmap(null)
		imgIcon?.setImageBitmap(null)
		layoutBackground?.setBackgroundDrawable(null)
		item?.let {
			title?.text = it.title
		}
		item?.let {
			bigTitle?.text = it.bigTitle
		}
		// A null resource ID leaves that view cleared.
		item?.colorResId?.let {
			layoutBackground?.setBackgroundResource(it)
		}
		item?.bgImgResId?.let {
			imgBackground?.setImageResource(it)
		}
		item?.iconResId?.let {
			imgIcon?.setImageResource(it)
		}

		Random().nextInt(5)

		title?.setOnClickListener {
			rootView.performClick()
		}

		// Two separate animators, each with its own random keyframes, so width and height scale
		// drift independently. Those of the item this view showed before are stopped first.
		animators.forEach { it.cancel() }
		animators.clear()
		startAnimatingImg(imgBackground) { it, v ->
			it.scaleX = v
		}
		startAnimatingImg(imgBackground) { it, v ->
			it.scaleY = v
		}

	}

	/**
	 * Drives one property through random keyframes. The evaluator applies each interpolated value
	 * to the image as a side effect, and no update listener is attached.
	 */
	private fun startAnimatingImg(imgBackground: ImageView?, act: (it: View, Float) -> Unit) {
		val animation = ValueAnimator.ofFloat(*getRandomValues().toFloatArray())
		animation.setEvaluator(object : FloatEvaluator() {
			override fun evaluate(fraction: Float, startValue: Number?, endValue: Number?): Float {
				val v = super.evaluate(fraction, startValue, endValue)
				imgBackground?.let { act(it, v) }
				return v
			}
		})
		animation.repeatCount = ValueAnimator.INFINITE
		animation.repeatMode = ValueAnimator.REVERSE
		animation.interpolator = DecelerateInterpolator()
		// Each pass takes 50 seconds and then runs in reverse, repeating indefinitely.
		animation.duration = 50000
		animation.start()
		animators.add(animation)
	}

	private fun getRandomValues(): Array<Float> {
		val r = Random()
		val list = mutableListOf<Float>()
		for (i in 0..20) {
			// Each of the 21 values falls in [1.405, 1.52), so the image always stays enlarged by
			// about 40 to 52 percent.
			list.add((r.nextFloat() * (1.52f - 1.405) + 1.405).toFloat())
		}
		return list.toTypedArray()
	}

	override fun extractViews(rootView: View?) {
		title = rootView?.findViewById(R.id.title)
		bigTitle = rootView?.findViewById(R.id.big_title)
		imgBackground = rootView?.findViewById(R.id.img_background)
		imgIcon = rootView?.findViewById(R.id.img_icon)
		layoutBackground = rootView?.findViewById(R.id.background_layout)
	}

	class SuggestionBox(val title: String, val colorResId: Int?, val bigTitle: String, val bgImgResId: Int?, val iconResId: Int?)
}
