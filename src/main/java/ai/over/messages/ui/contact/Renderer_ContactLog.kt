/*
 * Shows one Messages entry of a contact's log. render fills the duration text, the time of day and
 * the transcription. It also shows the new-message dot and the starred icon from the message's
 * fields.
 */
package ai.over.messages.ui.contact

import ai.over.messages.R
import ai.over.messages.network.entities.Messages

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nu.art.infra.android.core.Tools
import com.nu.art.infra.android.core.infraApi.ItemRenderer

import java.text.SimpleDateFormat
import java.util.Date

class Renderer_ContactLog : ItemRenderer<Messages>(R.layout.renderer_contact_log) {

    private var timeMsg: TextView? = null
    private var duration: TextView? = null
    private var transcription: TextView? = null
    private var dot: View? = null
    private var imgStarred: ImageView? = null

    override fun extractViews(rootView: View?) {
        timeMsg = rootView?.findViewById(R.id.time_txt)
        duration = rootView?.findViewById(R.id.duration_txt)
        transcription = rootView?.findViewById(R.id.transcription_txt)
        dot = rootView?.findViewById(R.id.new_dot)
        imgStarred = rootView?.findViewById(R.id.img_starred)
    }

    override fun render(item: Messages?) {

        // The !! throws when the item or its duration is null.
        duration?.text = formatDuration(item?.duration!!)

        val dateNoZone = Tools.getDateNoZone(item!!.date)

        val longDate = dateNoZone!!.time

        // Parses item.date through Tools.getDateNoZone and prints hours and minutes in 24-hour
        // form, followed by a trailing space.
        timeMsg?.text = SimpleDateFormat("HH:mm ").format(Date(Tools.getDateNoZone(item.date)!!.time))
        transcription?.text = item?.transcription

        // The dot is visible only for messages not yet heard.
        if (item?.isHeard!!) dot?.visibility = View.GONE else dot?.visibility = View.VISIBLE
        // The star shows only when state is the string "2".
        if (item?.state.equals("2")) imgStarred?.visibility = View.VISIBLE else imgStarred?.visibility = View.GONE

    }

    /**
     * Turns a count of seconds into text, ignoring whole hours. For example, 125 gives min 2 and
     * sec 5, so "2 min 5 secs". 45 gives "45 secs", and 3725 gives "2 min 5 secs" too.
     */
    private fun formatDuration(duration: Int): String {


        var durationString = ""

        var sec = duration % 60
        var min = (duration % 3600) / 60

        // A zero duration, or any exact multiple of 3600, leaves the string empty.
        if (sec != 0 || min != 0) {
            if (min == 0) {
                durationString = "$sec" + " secs"
            } else {
                durationString = "$min" + " min " + "$sec" + " secs"
            }
        }

        return durationString

    }
}
