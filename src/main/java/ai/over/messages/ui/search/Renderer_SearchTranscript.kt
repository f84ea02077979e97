/*
 * Fills one row of a search result list from a Messages item, using the renderer_contact_log
 * layout. extractViews looks up and keeps the row's views once, and render then fills them for
 * each item: the sender's name, the formatted duration, the transcription, a dot for unheard
 * messages and a star icon.
 */
package ai.over.messages.ui.search

import ai.over.messages.R
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.network.entities.Messages
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nu.art.infra.android.core.infraApi.ItemRenderer
import com.gardavo.uinfra.device.ContactObject

class Renderer_SearchTranscript : ItemRenderer<Messages>(R.layout.renderer_contact_log) {

    private var name: TextView? = null
    private var duration: TextView? = null
    private var transcription: TextView? = null
    private var dot: View? = null
    private var imgStarred: ImageView? = null


    override fun extractViews(rootView: View?) {
        name = rootView?.findViewById(R.id.time_txt)
        duration = rootView?.findViewById(R.id.duration_txt)
        transcription = rootView?.findViewById(R.id.transcription_txt)
        dot = rootView?.findViewById(R.id.new_dot)
        imgStarred = rootView?.findViewById(R.id.img_starred)
    }

    override fun render(item: Messages?) {
        duration?.text = formatDuration(item?.duration!!)

        // The contact comes from ContactsManager, looked up by the sender value. When no contact
        // is found, the raw sender string is shown instead.
        val contact: ContactObject? = getManager(ContactsManager::class.java)
                .getContact(item?.from)

        if (contact != null) {
            name?.text = contact.contactName
        } else if (name != null) {
            item!!.from.equals("Omega", true)
            name!!.text = item.from
        }

        transcription?.text = item!!.transcription


        // The dot is shown only while isHeard is false.
        if (item!!.isHeard!!) {
            dot?.visibility = View.GONE
        } else
            dot?.visibility = View.VISIBLE

        // The star icon is shown only when state is exactly the string "2"; every other value
        // hides it.
        if (item.state == "2")
            imgStarred?.visibility = View.VISIBLE
        else
            imgStarred?.visibility = View.GONE
    }

    /**
     * Splits a length in seconds into minutes and seconds: 125 gives "2 min 5 secs", 45 gives "45
     * secs" and 0 gives an empty string.
     */
    private fun formatDuration(duration: Int): String{
        val seconds = duration % 60
        val minutes = duration % 3600 / 60
        return if(seconds == 0 && minutes == 0)
            ""
        else
        if (minutes == 0) "$seconds secs" else "$minutes min $seconds secs"
    }
}
