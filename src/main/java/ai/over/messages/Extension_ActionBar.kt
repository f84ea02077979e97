/*
 * Top-level helpers that set up a custom action bar inside a given view by looking up its card
 * container and its left and right text and image views by id. Each shown element is made visible
 * and given its text, image or click listener. A view without the expected id fails at the cast.
 */
package ai.over.messages

import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

fun setActionBar(view: View, color: Int?, elevation: Int?) {
	val actionBarCardContainer = view.findViewById(R.id.custom_bar_card_container) as CardView
	// Both arguments are nullable but required; a null color or elevation throws at !!.
	actionBarCardContainer.cardElevation = elevation!!.toFloat()
	actionBarCardContainer.background = ColorDrawable(color!!)
}
fun setLeftButtonText(view: View, text: String) {
	val leftText = view.findViewById(R.id.left_text) as TextView
	leftText.visibility = View.VISIBLE
	leftText.text = text
}
fun setRightButtonText(view: View, text: String) {
	val rightText = view.findViewById(R.id.right_text) as TextView
	rightText.visibility = View.VISIBLE
	rightText.text = text
}
/**
 * This is the only helper declared as a View extension; the others take the view as their first
 * argument.
 */
fun View.setLeftButtonClick(text: String, listener: View.OnClickListener) {
	val leftText = findViewById(R.id.left_text) as TextView
	leftText.text = text
	leftText.visibility = View.VISIBLE
	leftText.setOnClickListener(listener)
}
fun setLeftImageClick(view: View, resId: Int, listener: View.OnClickListener) {
	val leftImg = view.findViewById(R.id.left_img) as ImageView
	leftImg.visibility = View.VISIBLE
	leftImg.setOnClickListener(listener)
	leftImg.setImageResource(resId)
}
fun setRightButtonClick(view: View, text: String, listener: View.OnClickListener) {
	val rightText = view.findViewById(R.id.right_text) as TextView
	rightText.text = text
	rightText.visibility = View.VISIBLE
	rightText.setOnClickListener(listener)
}
fun setRightImageClick(view: View, resId: Int, listener: View.OnClickListener) {

	val rightImg = view.findViewById(R.id.right_img) as ImageView
	rightImg.visibility = View.VISIBLE
	rightImg.setOnClickListener(listener)
	rightImg.setImageResource(resId)
}
