/*
 * Base for dismissable modal cards. onCreate inserts a full-screen gradient behind the layout,
 * fades it in after a 250 ms delay, and routes root touches here so the subclass's card, taken
 * once from getCardView, can be dragged down. A first back press fades the gradient out over 100
 * ms and then calls the activity's back handler. Releasing a drag more than 60 px below its start
 * also triggers back. So does releasing after the pointer left the card, when canExecute allows.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.nu.art.infra.android.core.infraApi.Controller

abstract class ControllerV1_ModalCard protected constructor(layoutId: Int) : Controller(layoutId), OnTouchListener {

	/**
	 * Set on the first back press. Once non-null the fade-out has begun, so any later back press
	 * goes to super.
	 */
	internal var exitAnimator: ViewPropertyAnimator? = null
	internal lateinit var cardContainer: View
	private var view: View? = null
	private var startY: Float = 0f
	private var outsideOfBound: Boolean = false

	override fun onCreate() {
		super.onCreate()
		view = View(activity)
		view!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		view!!.setBackgroundResource(R.drawable.black_top_transparent_100p_bottom_gradient)
		view!!.alpha = 0f
		((getRootView() as ViewGroup).addView(view, 0))
		postOnUI(250, Runnable {
			view!!.animate()
					.alpha(1f)
					.setDuration(250)
					.setInterpolator(AccelerateDecelerateInterpolator())
					.start()
		})

		cardContainer = getCardView()
		getRootView().setOnTouchListener(this)
	}

	override fun onBackPressed(): Boolean {
		if (exitAnimator == null) {
			exitAnimator = view!!.animate().alpha(0.0f).setDuration(100)
					.withEndAction { activity.onBackPressed() }
			exitAnimator!!.start()
			return true
		}

		return super.onBackPressed()
	}

	override fun onTouch(v: View, event: MotionEvent): Boolean {
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				startY = event.rawY
				// Subtracting the current translation lets a new drag continue from where the card
				// sits. For example, rawY 400 with translation 50 gives startY 350.
				startY -= v.translationY
				outsideOfBound = false
				return true
			}
			MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
				if (outsideOfBound) {
					getRootView().animate().translationY(0f).start()
					if (canExecute())
						activity.onBackPressed()
					return false
				}
				// dragged down far enough: dismiss the card
				if (event.rawY - startY > 60) {
					activity.onBackPressed()
				}
				startY = 0f
				cardContainer.animate().translationY(0f).start()
			}
			MotionEvent.ACTION_MOVE -> {
				if (cardContainer.translationY < 0) {
					cardContainer.animate().translationY(0f).start()
					return false
				}

				val rect = Rect()
				cardContainer.getGlobalVisibleRect(rect)

				if (outsideOfBound)
					return false

				// Once the pointer leaves the card's visible rect, later moves are ignored until
				// up or cancel.
				if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
					startY = event.rawY
					outsideOfBound = true
					getRootView().animate().translationY(0f).start()
					return false
				}
				// Example: down at rawY 300 with no translation gives startY 300, so a move to 380
				// sets translation 80.
				val translationY = event.rawY - startY
				cardContainer.translationY = translationY
			}
		}
		return false
	}

	abstract fun getCardView(): View
}
