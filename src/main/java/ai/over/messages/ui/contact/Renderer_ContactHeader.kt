/*
 * Shows a contact header: a title and a circle-cropped avatar loaded with Glide. The contact Uri
 * is used when it exists; otherwise the default contact drawable is loaded into the same image
 * view.
 */
package ai.over.messages.ui.contact

import ai.over.messages.R

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_ContactHeader : ItemRenderer<Renderer_ContactHeader.ContactHeaderItem>(R.layout.renderer_contact_header) {

    private var title1: TextView? = null
    private var img: ImageView? = null

    override fun extractViews(rootView: View?) {

        title1 = rootView?.findViewById(R.id.title1)
        img = rootView?.findViewById(R.id.img)
    }

    override fun render(item: ContactHeaderItem?) {

        title1?.text = item?.title1

        // For a null item or Uri, toString() yields null, so isNullOrEmpty sends both missing and
        // empty Uris to the default image.
        if (!item?.contact?.toString().isNullOrEmpty()) {

            Glide.with(getContext())
                    .load(item?.contact)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img!!)
        } else {
            Glide.with(getContext())
                    .load(R.drawable.ic_default_contact)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img!!)
        }
    }

    class ContactHeaderItem(var title1: String, var contact: Uri?)
}
