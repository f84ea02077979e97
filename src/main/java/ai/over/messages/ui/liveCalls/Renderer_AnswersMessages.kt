/*
 * Shows one answer card in a live call. The card has an optional image and the answer text. A
 * click connects to the call through LiveCallManager, using the item's session, caller and voice
 * command.
 */
package ai.over.messages.ui.liveCalls

import ai.over.messages.R
import ai.over.messages.managers.LiveCallManager

import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_AnswersMessages : ItemRenderer<Renderer_AnswersMessages.AnswerMessageItem>(R.layout.renderer_answer_msg) {

    private var answer: TextView? = null
    private var image: ImageView? = null
    private var container: CardView? = null

    /**
     * This flag is only ever set to true, so each renderer instance starts at most one connection.
     */
    private var afterButtonClick = false

    override fun extractViews(rootView: View?) {
        answer = rootView?.findViewById(R.id.tv_answer)
        container = rootView?.findViewById(R.id.container_btn)
        image = rootView?.findViewById(R.id.item_image)
    }

    override fun render(item: AnswerMessageItem?) {
        // A null item fails at once rather than leaving the views half filled.
        if (item == null) {
            throw NullPointerException()
        }

        // Visibility is set on every render, so an image left over from an earlier item is hidden
        // again.
        var visible = View.GONE

        // imageResId is a drawable id. Zero or less means no image.
        if (item.imageResId > 0) {
            image?.setImageResource(item.imageResId)
            visible = View.VISIBLE
        }
        image?.visibility = visible

        answer?.text = item.text
        container?.setOnClickListener {
            if (!afterButtonClick) {
                afterButtonClick = true
                // Raises the card's elevation to mark the chosen answer.
                container?.cardElevation = 30f
                val manager = getManager(LiveCallManager::class.java)
                manager.connectToTheCall(item.sessionId, item.callerId, item.voiceCommend)
            }
        }


    }

    /**
     * The default imageResId of 0 means no image, per the check in render.
     */
    data class AnswerMessageItem(
            var imageResId: Int = 0,
            var text: String,
            var voiceCommend: String,
            var sessionId: String,
            var callerId: String
    )
}
