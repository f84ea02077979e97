/*
 * Inflates the contact line layout and binds nothing to it. Every row looks exactly like the
 * layout.
 */
package ai.over.messages.ui.contact

import ai.over.messages.R

import android.view.View

import com.nu.art.infra.android.core.infraApi.ItemRenderer

class Renderer_ContactLine : ItemRenderer<Renderer_ContactLine.ContactLine>(R.layout.renderer_contact_line) {
    override fun extractViews(rootView: View?) {

    }

    override fun render(item: ContactLine?) {
    }

    /**
     * Has no fields, so items carry no data.
     */
    class ContactLine()
}
