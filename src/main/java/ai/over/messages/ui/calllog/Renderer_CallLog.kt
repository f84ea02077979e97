/*
 * Renders one call-log row from a Messages item. The display name comes from a ContactsManager
 * lookup of the sender, falling back to the raw sender string. The transcription is shown as a
 * truncated preview. The avatar is a Glide-loaded contact photo or a fallback icon.
 * CallLogsManager supplies the unheard counter and the starred flag. render dereferences img and
 * imgTitle with !!, so extractViews must have found them first.
 */
package ai.over.messages.ui.calllog

import ai.over.messages.R
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.network.entities.Messages

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_CallLog: ItemRenderer<Messages>(R.layout.renderer_call_log) {

    /**
     * Previews longer than this are cut to exactly this many characters plus "...", so a
     * 45-character transcription becomes 30 characters followed by the ellipsis.
     */
    val maxMessageSize = 30
    var name: TextView? = null
    var messageStart: TextView? = null
    var counter: TextView? = null
    var img: ImageView? = null
    var imgTitle: TextView? = null
    var imgStarred: ImageView? = null

    override fun extractViews(rootView: View?) {
        name = rootView?.findViewById(R.id.item_main_text)
        messageStart = rootView?.findViewById(R.id.item_text)
        counter = rootView?.findViewById(R.id.counter)
        img = rootView?.findViewById(R.id.item_image)
        imgTitle = rootView?.findViewById(R.id.item_image_text)
        imgStarred = rootView?.findViewById(R.id.starr)
    }

    override fun render(item: Messages?) {
        val mContactsManager = this.getManager(ContactsManager::class.java)
        val contact = mContactsManager.getContact(item?.from)

        if (contact != null)
            name?.text = contact.contactName
        else
            name?.text = item?.from

        // A null item also lands here because item?.transcription is then null, so the !! below is
        // only reached with non-empty text.
        if (item?.transcription.isNullOrEmpty())
            messageStart?.visibility = View.GONE
        else{
            messageStart?.visibility = View.VISIBLE
            messageStart?.text = item?.transcription!!
                .let {
                    if(it.length > maxMessageSize)
                        it.substring(0, maxMessageSize) + "..."
                     else
                         it
                }
            }

        // The color filter is cleared because a recycled row may carry one from an earlier item.
        if (contact != null && contact.thumbPhotoUri != null) {
            img!!.clearColorFilter()
            imgTitle!!.visibility = View.GONE
            Glide.with(rootView).load(contact.thumbPhotoUri)
                .apply(RequestOptions.circleCropTransform())
                .into(img!!)
        } else {
            // A load still pending for the contact this row showed before must not land here.
            Glide.with(rootView).clear(img!!)
            // The sender is compared case-sensitively with a string resource, and a match gets its
            // own icon instead of the generic contact one.
            if (item?.from.equals(getString(R.string.omega), false))
                img!!.setImageResource(R.drawable.ic_omega_icon)
            else
                img!!.setImageResource(R.drawable.ic_default_contact)
        }

        val count = getManager(CallLogsManager::class.java).getCounterOfUnheardMsgByNumber(item?.from)

        // Only a positive count is shown; zero hides the badge.
        if(count > 0) {
            counter?.text = count.toString()
            counter?.visibility = View.VISIBLE
        }
        else
            counter?.visibility = View.GONE

        if (getManager(CallLogsManager::class.java)
                .contactHaveStarredMsgs(item?.from))
            imgStarred?.visibility = View.VISIBLE
        else
            imgStarred?.visibility = View.INVISIBLE
    }

    /**
     * Treats duration as seconds and drops whole hours through % 3600, so 3725 gives "2 min 5
     * secs" and 45 gives "45 secs". Any exact multiple of 3600, including 0, returns null.
     */
    private fun formatDuration(duration: Int): String? {

        val durationSec: Int = duration % 60
        val durationMin: Int = duration % 3600 / 60

        var formattedOutput: String?

        if (durationSec == 0 && durationMin == 0)
            return null

        if (durationMin == 0)
            formattedOutput = "" + durationSec + " secs"
        else
            formattedOutput = "" + durationMin + " min " + durationSec + " secs"

        return formattedOutput
    }
}
