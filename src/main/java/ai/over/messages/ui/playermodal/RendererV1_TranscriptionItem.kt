/*
 * Shows one transcription line: extractViews finds the message TextView once, and render writes
 * each item's string into it, so render depends on extractViews running first.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R

import android.view.View
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class RendererV1_TranscriptionItem : ItemRenderer<RendererV1_TranscriptionItem.TranscriptionItem> {

    // item data rendered by this renderer
    class TranscriptionItem(val message: String)

    // initialize renderer views
    private var messageText: TextView? = null

    protected constructor() : super(R.layout.renderer_v1__transcription_item)

    override fun extractViews(view: View) {
        messageText = view.findViewById(R.id.messageText)
    }

    override fun render(item: TranscriptionItem) {
        // Each render replaces the text left by the previous item.
        messageText!!.text = item.message
    }


}
