/*
 * Renders one live-call chat message into a layout that holds two bubbles, showing one and hiding
 * the other according to isIncomingMsg. extractViews caches the views, and render reads them. The
 * item's alreadyVisable flag, which render sets, limits the slide-in animation and the typewriter
 * effect to the first time an item is shown. The typewriter runs only for the item flagged isLast.
 */
package ai.over.messages.ui.liveCalls

import ai.over.messages.R
import ai.over.messages.managers.pubnub.PubnubMessageButtonsItem
import ai.over.messages.util.Typewriter

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

/**
 * Binds one LiveCallMessageItem per render call into the renderer_call_msg_white layout.
 */
class Renderer_LiveCallMessages: ItemRenderer<Renderer_LiveCallMessages.LiveCallMessageItem>(R.layout.renderer_call_msg_white) {
    /**
     * render reads isLast and alreadyVisable and also writes alreadyVisable, so the same item
     * object carries its shown state across rebinds.
     */
    class LiveCallMessageItem(var name: String, var description: String, var isIncomingMsg:Boolean) {
        var buttons: ArrayList<PubnubMessageButtonsItem>? = null
        var sessionId = ""
        var callerId = ""
        var isLast = false
        var alreadyVisable = false
    }

    private var callerName: TextView? = null
    private var description: Typewriter? = null
    private var descriptionIncommingMsg: TextView? = null
    private var rlOutgoingContainer: RelativeLayout? = null
    private var rlIncommingContainer: RelativeLayout? = null

    override fun extractViews(rootView: View?) {
        callerName = rootView?.findViewById(R.id.tv_msg_black_name)
        rlIncommingContainer = rootView?.findViewById(R.id.rl_black_container)
        descriptionIncommingMsg = rootView?.findViewById(R.id.tv_msg_black_description)

        description = rootView?.findViewById(R.id.tv_msg_description)
        rlOutgoingContainer = rootView?.findViewById(R.id.rl_white_container)

    }

    /**
     * item must be non-null, because the first check dereferences it with !!.
     */
    override fun render(item: LiveCallMessageItem?) {
        // When isIncomingMsg is true, the white container with the Typewriter is shown. Otherwise
        // the black container with the name label is shown.
        if(item!!.isIncomingMsg) {
            rlOutgoingContainer?.visibility = View.VISIBLE
            rlIncommingContainer?.visibility = View.GONE
            // Typing is animated only for the last item that has not been shown yet. Rebinding any
            // other item sets the full text at once, so the typing is not replayed.
            if (!item!!.alreadyVisable && item!!.isLast) {
                description?.setCharacterDelay(220)
                description?.animateText(item?.description)
            } else {
                description?.setText(item?.description)
            }
        }else{
            // A non-empty name is shown with a colon appended, so "Support" becomes "Support:". An
            // empty name hides the label.
            if(item!!.name.isNotEmpty()) {
                callerName!!.visibility = View.VISIBLE
                callerName!!.text = item!!.name + ":"
            }else{
                callerName!!.visibility = View.GONE
            }
            rlIncommingContainer?.visibility = View.VISIBLE
            rlOutgoingContainer?.visibility = View.GONE
            descriptionIncommingMsg?.text = item?.description
        }
        // The flag is set before the animation starts, so later renders of the same item skip the
        // slide-in. Items with isIncomingMsg slide in from the left, others from the right.
        if(!item!!.alreadyVisable) {
            item!!.alreadyVisable = true
            val animation = AnimationUtils.loadAnimation(
                    rootView?.context, if (item.isIncomingMsg) android.R.anim.slide_in_left else R.anim.slide_in_right)
            rootView?.startAnimation(animation)
        }
    }
}
