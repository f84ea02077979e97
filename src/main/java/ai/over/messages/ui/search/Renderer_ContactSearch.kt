/*
 * Binds an address book contact to a row that shows its name, the transcription of its first
 * message as a preview, and a circular avatar loaded with Glide. Messages are looked up through
 * CallLogsManager by the contact's first phone number with its dashes removed.
 */
package ai.over.messages.ui.search

import ai.over.messages.R
import ai.over.messages.managers.AddressBookContact
import ai.over.messages.managers.CallLogsManager

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_ContactSearch : ItemRenderer<AddressBookContact>(R.layout.renderer_contact_search) {

    var counter: TextView? = null
    var img: ImageView? = null
    var name: TextView? = null
    var imgTxt: TextView? = null

    override fun extractViews(rootView: View?) {
        counter = rootView?.findViewById(R.id.counter)
        img = rootView?.findViewById(R.id.item_image)
        name = rootView?.findViewById(R.id.item_title_text)
        imgTxt = rootView?.findViewById(R.id.item_main_text)
    }

    override fun render(contact: AddressBookContact) {
        // A non-empty name wins, and otherwise the first phone's data is shown. If there is
        // neither, the name text is not set in this call.
        contact.name.let {
            if (!it.isNullOrEmpty()) {
                name?.text = contact.name
            } else if (contact.phones != null && contact.phones!!.size > 0) {
                name?.text = contact.phones[0]?.data.toString()
            }
        }

        // The contact must have at least one phone. A null phone data turns into the string
        // "null", and "555-0100" becomes "5550100".
        val cleanedPhone = contact.phones[0]?.data.toString().replace("-", "")
        val log = getManager(CallLogsManager::class.java).getMessagesByNumber(cleanedPhone)
        // With no messages the preview is GONE, so it takes no space in the row.
        if (log != null && log.isNotEmpty()) {
            imgTxt!!.text = log[0].transcription
            imgTxt!!.visibility = View.VISIBLE
        } else {
            imgTxt!!.visibility = View.GONE
        }

        // The color filter is cleared only for a photo, so the default icon keeps whatever filter
        // the view has.
        if (contact.picUri != null) {
            img!!.clearColorFilter()
            Glide.with(getRootView()).load(contact.picUri).apply(RequestOptions.circleCropTransform()).into(img!!)
        } else {
            Glide.with(getRootView()).load(R.drawable.ic_default_contact).apply(RequestOptions.circleCropTransform()).into(img!!)
        }
    }
}
