/*
 * Shows one contact detail row with two text lines and an optional icon. extractViews looks up the
 * views that render later fills. render sets both titles, then either hides the icon or shows its
 * image with a click that posts the item's action.
 */
package ai.over.messages.ui.contact

import ai.over.messages.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_ContactDetail : ItemRenderer<Renderer_ContactDetail.ContactDetailItem>(R.layout.renderer_contact_detail) {

    private var title1: TextView? = null
    private var title2: TextView? = null
    private var img: ImageView? = null

    override fun extractViews(rootView: View?) {

        title1 = rootView?.findViewById(R.id.title1)
        title2 = rootView?.findViewById(R.id.title2)
        img = rootView?.findViewById(R.id.img_icon)

    }

    override fun render(item: ContactDetailItem?) {

        title1?.text = item?.title1
        title2?.text = item?.title2

        // The icon is hidden when the item has no image id, or when title2 equals the omega string
        // resource.
        if (item?.imgResId == null || item.title2.equals(getString(R.string.omega))) {
            img?.visibility = View.GONE
        } else {
            // This branch runs only with a non-null item and imgResId, so the !! holds.
            img?.setImageResource(item.imgResId!!)
            img?.setOnClickListener {
                postOnUI(item.action)
            }
        }
    }

    /**
     * title2 and imgResId may be null; action runs only through an icon click.
     */
    class ContactDetailItem(var title1: String, var title2: String?, var imgResId: Int?, var action: Runnable)
}
