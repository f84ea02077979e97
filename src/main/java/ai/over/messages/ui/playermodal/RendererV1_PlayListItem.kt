/*
 * Binds a playlist entry to its row. The title shows the date, the subtitle the name, and the
 * avatar a circle-cropped image loaded by Glide. A playing entry gets the primary-color background
 * and a visible animated indicator; the others get white with the indicator gone.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class RendererV1_PlayListItem protected constructor() : ItemRenderer<RendererV1_PlayListItem.PlayListItem>(R.layout.renderer_v1__play_list_item) {
	private var text: TextView? = null
	private var subText: TextView? = null
	private var img: ImageView? = null
	private var player: ImageView? = null
	private var backround: View? = null

	override fun extractViews(view: View) {
		text = view.findViewById(R.id.title)
		subText = view.findViewById(R.id.subTitle)
		img = view.findViewById(R.id.item_image)
		player = view.findViewById(R.id.img_playing)
		// The row's root view itself carries the background color.
		backround = view
	}

	override fun render(item: PlayListItem) {
		// Both branches set background and visibility, so a row rendered again shows only the
		// current item's state.
		if (item.isPlaying) {
			backround?.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
			player?.visibility = View.VISIBLE
			Glide.with(context)
					.load(R.drawable.gif_audio)
					.into(player!!)
		} else {
			backround?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
			player?.visibility = View.GONE
		}

		// Logs, for example, item_<date>_true for a playing entry.
		logInfo("item_" + item.msgDate + "_" + if (item.isPlaying) "true" else "false")

		text!!.text = item.msgDate
		subText!!.text = item.msgName
		if (item.msgImg != null) {
			img!!.clearColorFilter()
			Glide.with(rootView)
					.load(item.msgImg)
					.apply(RequestOptions.circleCropTransform())
					.into(img!!)

		} else {
			Glide.with(rootView)
					.load(R.drawable.ic_default_contact)
					.apply(RequestOptions.circleCropTransform())
					.into(img!!)

		}
	}

	/**
	 * isPlaying is mutable, so the playing flag can change after construction; render reads it
	 * each time.
	 */
	class PlayListItem(val msgName: String,
			val msgDate: String,
			val msgImg: String,
			var isPlaying: Boolean = false)
}
