/*
 * Shows the contacts passed in as the controller's param in a vertical RecyclerView and, when a
 * contact is tapped, opens it through SearchListener. onCreate makes one ContactListResolver both
 * the adapter's data source and its click listener, so a click indexes into the same dataModel
 * that resolve filled. Each invalidateDataModel call, on resume or on a call-forwarding change,
 * runs resolve again from the current param. refreshParam swaps the param and repeats onCreate and
 * onResume, while show and hide slide the root view in and out sideways.
 */
package ai.over.messages.ui.search

import ai.over.messages.R
import ai.over.messages.managers.AddressBookContact
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.telephony.CallForwardingStateChangedListener
import ai.over.messages.network.entities.Messages
import ai.over.messages.ui.Renderer_ScreenHeader
import ai.over.messages.ui.contact.Renderer_ContactLine

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel

import java.util.Locale

class Controller_ContactList() : Controller(R.layout.controller_search_contacts), CallForwardingStateChangedListener {

    private var recyclerView: RecyclerView? = null
    private lateinit var resolver: ContactListResolver
    private lateinit var adapter: GenericRecyclerAdapter<Any>

    private var textView: TextView? = null

    override fun extractViews(rootView: View?) {
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        // The name TextView is looked up inside the title FrameLayout rather than in the whole
        // root view.
        textView = rootView?.findViewById<FrameLayout>(R.id.title)?.findViewById(R.id.tv_name_title)
        rootView?.findViewById<FrameLayout>(R.id.fl_back)?.setOnClickListener {
            activity.onBackPressed()
        }
        textView?.text = getString(R.string.contact_title)
    }

    override fun onCreate() {
        super.onCreate()
        adapter = GenericRecyclerAdapter(Renderer_ScreenHeader::class.java,
                                         Renderer_ContactSearch::class.java,
                                         Renderer_ContactLine::class.java)
        resolver = ContactListResolver()
        adapter.dataModelResolver = resolver
        adapter.itemClickedListener = resolver
        // recyclerView is only set in extractViews, and while it is null the layout manager and
        // adapter are not attached.
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
    }

    override fun onCallForwardingStateChanged(simCardPhoneNumber: String?, active: Boolean) {
        adapter.invalidateDataModel()
    }

    override fun onResume() {
        super.onResume()
        adapter.invalidateDataModel()
    }

    fun refreshParam(param: List<AddressBookContact>?) {
        resetParam(param)
        // Running onCreate again puts a new adapter and resolver on the RecyclerView, and onResume
        // then fills it from the new param.
        onCreate()
        onResume()
    }

    inner class ContactListResolver : Resolver<ArrayDataModel<Any>>, GenericRecyclerAdapter.OnRecyclerItemClickListener {

        /**
         * Item types are listed in the same order as the renderers passed to the adapter in
         * onCreate.
         */
        val dataModel: ArrayDataModel<Any> = ArrayDataModel(
                Renderer_ScreenHeader.ScreenHeaderItem::class,
                AddressBookContact::class,
                Renderer_ContactLine.ContactLine::class)

        override fun resolve(): ArrayDataModel<Any> {
            dataModel.clear()
            // The param must be a non-null list, because a null param makes this cast throw. Three
            // contacts give five rows: contact, line, contact, line, contact.
            val param = getParam() as List<AddressBookContact>
            param.forEach {
                dataModel.add(it)
                // separator line between contacts, not after the last one
                if (param.lastIndex != param.indexOf(it)) {
                    dataModel.add(Renderer_ContactLine.ContactLine())
                }
            }
            return dataModel
        }

        override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
            // The position also counts separator rows, so only items that are contacts are acted
            // on.
            val data = dataModel.getItemByIndex(position)
            if (data is AddressBookContact) {
                val locale = Locale.getDefault()

                // Only the first phone is used. It is formatted to E.164 with the country of the
                // default locale, without the '+' that the messages' numbers lack.
                var number: String? = PhoneNumberUtils.formatNumberToE164(data.phones[0]?.data, locale.getCountry())?.removePrefix("+")
                // formatNumberToE164 returns null when it cannot parse the number for that
                // country, and then the raw first phone string is used as it is.
                if(number.isNullOrEmpty() || number.isNullOrBlank()) {
                    number = data.phones[0]?.data
                }

                val messages = getManager(CallLogsManager::class.java).getMessagesByNumber(number)
                // The first message found for the number is passed on. If none is found, a new
                // Messages is sent whose only field set is from, holding the number.
                val sendMsg =
                        if (messages != null && messages.isNotEmpty()) {
                            messages[0]
                        } else {
                            val default_msg = Messages()
                            default_msg.from = number
                            default_msg
                        }
                activity.dispatchEvent("Open contact", SearchListener::class.java) {
                    it.OnShowContact(sendMsg)
                }
            }
        }
    }

    /**
     * A translation of 0 returns the view to its laid-out position. hide moves it one screen width
     * to the right, off screen, but leaves it attached.
     */
    fun show() {
        getRootView().animate().translationX(0f).start()
    }

    fun hide() {
        getRootView().animate().translationX(getScreenWidth().toFloat()).start()
    }
}
