/*
 * Shows one sender's contact card and message history as a single list, and lets the user open the
 * contact or start playback from a message. extractViews wires the top bar. onCreate builds the
 * adapter and a ContactResolver and requests READ_CONTACTS. Every invalidateDataModel (on resume,
 * permission grant, deletion or UI update) makes the resolver rebuild the rows from the Messages
 * param: a header, one phone row, then messages grouped under date titles. resolve stores msgs and
 * contact, which the top-bar button and the click handler read later. The shared onScreen flag
 * gates both handlers.
 */
package ai.over.messages.ui.contact

import ai.over.messages.R
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.MessagesDeleteListener
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.network.entities.Messages
import ai.over.messages.ui.Renderer_DateTitle
import ai.over.messages.ui.playermodal.ControllerV1_GenericModal

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.nu.art.infra.android.core.Tools
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.core.interfaces.UpdateUIListener
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.managers.RuntimePermissionManager
import com.nu.art.infra.android.ui.ArrayDataModel
import com.nu.art.infra.android.ui.animations.AnimationV1_SlideFromBottom
import com.gardavo.uinfra.device.ContactObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class Controller_Contact : Controller(R.layout.controller_contact), MessagesDeleteListener, UpdateUIListener, RecyclerView.OnChildAttachStateChangeListener {

    /**
     * A deletion may change the sender's history, so the whole list is rebuilt through the
     * resolver.
     */
    override fun OnMessageDelted() {
        adapter?.invalidateDataModel()
    }

    /**
     * Resolved lazily, on the first message click.
     */
    val manager by lazy { getManager(MediaTrackManager::class.java) }

    override fun extractViews(rootView: View?) {
        recyclerView = rootView?.findViewById<RecyclerView>(R.id.recycler_view)
        topBar = rootView?.findViewById(R.id.top_bar)
        backBtn = topBar?.findViewById(R.id.fl_back)
        name = topBar?.findViewById(R.id.tv_name_title)
        val imgRight: FrameLayout? = topBar?.findViewById(R.id.fl_img_right)
        imgShowContact = topBar?.findViewById(R.id.img_right)
        // The back button delegates to the activity, so it takes the same path as the hardware
        // back key.
        backBtn?.setOnClickListener { activity.onBackPressed() }
        imgRight?.setOnClickListener {
            // Taps are ignored unless the screen is between onResume and onPause.
            if (!onScreen) return@setOnClickListener
            // An id of -1 marks the placeholder contact built in resolve (the omega sender or an
            // unknown number). Those open the insert screen prefilled with the sender number; real
            // contacts open the system contact view by id.
            if (contact != null && contact!!.id.toInt() != -1) {
                val viewContactIntent = Intent(Intent.ACTION_VIEW)
                val contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contact?.id)
                viewContactIntent.data = contactUri
                activity.startActivity(viewContactIntent)
            } else {
                var createIntent = Intent(Intent.ACTION_INSERT)
                createIntent.type = ContactsContract.Contacts.CONTENT_TYPE
                createIntent.putExtra(ContactsContract.Intents.Insert.PHONE, (getParam() as Messages).from)
                activity.startActivity(createIntent)
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)
        // Four renderers, one for each item type the resolver puts into the data model.
        adapter = GenericRecyclerAdapter(Renderer_ContactHeader::class.java,
                Renderer_ContactDetail::class.java,
                Renderer_ContactLog::class.java, Renderer_DateTitle::class.java)


        resolver = ContactResolver()
        adapter?.dataModelResolver = resolver
        adapter?.itemClickedListener = resolver
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        // Once permission is granted, the list is rebuilt so the contact lookup in resolve runs
        // again.
        getManager(RuntimePermissionManager::class.java).requestPermission(object : RuntimePermissionManager.PermissionResultListener {
            override fun onCheckDontAskAgain() {
            }

            override fun onAllPermissionsGranted() {
                adapter?.invalidateDataModel()
            }

            override fun onPermissionsRejected(rejected: Array<out String>?) {
            }
        }, Manifest.permission.READ_CONTACTS)
        // Lets the top bar react when the header row scrolls in or out of view.
        recyclerView?.addOnChildAttachStateChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // onScreen lives in the companion object, so every instance of this controller shares one
        // value.
        onScreen = true
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)
        adapter?.invalidateDataModel()
    }

    override fun onPause() {
        super.onPause()
        onScreen = false
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    override fun onUpdateUI() {
        adapter?.invalidateDataModel()
    }

    override fun onUpdateFailure() {
    }

    /**
     * When the header row leaves the window, its name moves into the top bar title.
     */
    override fun onChildViewDetachedFromWindow(view: View) {
        if (view.tag.toString().contains("ContactHeader")) {
            // The header is index 0 because resolve adds it first after clearing.
            val item = resolver?.dataModel?.getItemByIndex(0)
            if (item is Renderer_ContactHeader.ContactHeaderItem) {
                name?.text = item?.title1
            }
        }
    }

    override fun onChildViewAttachedToWindow(view: View) {
        if (view.tag.toString().contains("ContactHeader")) {
            val item = resolver?.dataModel?.getItemByIndex(0)
            if (item is Renderer_ContactHeader.ContactHeaderItem) {
                // When the header comes back, the title is cleared so the name is not shown twice.
                name?.text = ""
            }
        }
    }

    companion object {
        var onScreen = false
    }

    inner class ContactResolver : Resolver<ArrayDataModel<Any>>, GenericRecyclerAdapter.OnRecyclerItemClickListener {

        /**
         * The item classes listed here match the four kinds of item that resolve adds.
         */
        var dataModel: ArrayDataModel<Any> = ArrayDataModel(Renderer_ContactHeader.ContactHeaderItem::class, Renderer_ContactDetail.ContactDetailItem::class, Messages::class, Renderer_DateTitle.DateTitleItem::class)

        override fun resolve(): ArrayDataModel<Any> {
            // Clearing first keeps repeated invalidations from appending duplicate rows.
            dataModel!!.clear()
            var prevLog: Messages? = null
            val messages = getParam() as Messages
            // msgs is lateinit. It is first assigned here, and onItemClicked reads it, so resolve
            // has to run before a click is handled.
            msgs = getManager(CallLogsManager::class.java).getMessagesByNumber(messages.from)
            contact = getManager(ContactsManager::class.java).getContactByNumber(this@Controller_Contact.activity, messages.from)
            // The omega sender gets a placeholder with id -1 and the omega icon as its thumbnail,
            // even if a contact was found.
            if (messages.from == getString(R.string.omega)) {
                imgShowContact?.setImageDrawable(getDrawable(R.drawable.ic_omega_icon))
                var phones = HashMap<String, Int>()
                phones.put(messages.from.toString() , 4)
                contact = ContactObject(-1, messages.from, 2, phones, null, Uri.parse("android.resource://ai.over.messages/" + R.drawable.ic_omega_icon))
            } else if (contact == null) {
                imgShowContact?.setImageDrawable(getDrawable(R.drawable.icv_add_contact))
                var phones = HashMap<String, Int>()
                phones.put(messages.from.toString() , 4)
                contact = ContactObject(-1, "New Caller", 2, phones, null, null)
            }else{
                imgShowContact?.setImageDrawable(getDrawable(R.drawable.icv_contact))
            }

            // The header text and photo come from whichever contact was chosen above, real or
            // placeholder.
            dataModel?.add(Renderer_ContactHeader.ContactHeaderItem(contact!!.contactName, contact?.thumbPhotoUri))
            // Only the first phone number gets a detail row
            contact?.allPhoneNumbers?.entries?.firstOrNull()?.let {
                dataModel.add(Renderer_ContactDetail.ContactDetailItem(getString(R.string.Text_PhoneNumber) , it.key, R.drawable.icv_phone, Runnable {
                    // Keys starting with "0" are dialed as they are; any other key gets a plus
                    // sign, so "441234" becomes "tel:+441234".
                    val callIntent = if (it.key.startsWith("0")) {
                        Intent(Intent.ACTION_CALL, Uri.parse("tel:" + it.key));
                    } else {
                        Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + it.key));
                    }
                    startActivity(callIntent);
                }))
            }

            contact?.allEmails?.forEach {
            }
            // The messages keep the order CallLogsManager returns. A date title goes in whenever a
            // message's day differs from the previous one. prevLog starts null, so the first
            // message always gets a title. For days A, A, B the rows are: title A, m1, m2, title
            // B, m3.
            msgs.forEach {
                if (!haveTheSameDate(prevLog, it)) {
                    dataModel.add(Renderer_DateTitle.DateTitleItem(getTitle(it)))
                }
                dataModel.add(it)
                prevLog = it
            }
            return dataModel
        }


        /**
         * position indexes the adapter, which shows dataModel in order, so headers and titles are
         * skipped by the type check.
         */
        override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
            if (!onScreen) return
            val message = dataModel?.getItemByIndex(position)
            if (message is Messages) {
                // Clearing onScreen blocks further taps until the next onResume.
                onScreen = false
                manager.clearTracks()
                // pos is the index of the first message in msgs with the same audioUrl. A match at
                // 0, or no match, uses the plain playTracks call.
                var pos = 0
                val size = msgs.size
                for (i in 0..size) {
                    if (msgs.get(i).audioUrl == message.audioUrl) {
                        pos = i
                        break
                    }
                    if (i == size)
                        pos = 0
                }
                if (pos > 0)
                    manager.playTracks(msgs, pos)
                else
                    manager.playTracks(msgs)
                // Opens the player modal on the foreground layer, sliding up from the bottom, with
                // this screen kept behind it.
                addContentController(BaseActivity.ControllerLayer(R.id.ForegroundContent, ControllerV1_GenericModal::class.java).setParam(false).setKeepBackground(true).addTransition(AnimationV1_SlideFromBottom()))
            }
        }

    }


    /**
     * If the message's day plus one day lands on today, the message was from yesterday. Any other
     * day is formatted as dd/MM/yyyy, for example "05/03/2019".
     */
    private fun getTitle(item: Messages): String {
        val date = Tools.getDateNoZone(item.date).time
        if (DateUtils.isToday(date))
            return "Today"
        else if (DateUtils.isToday(date + AlarmManager.INTERVAL_DAY))
            return "Yesterday"
        else
            return SimpleDateFormat("dd/MM/yyyy").format(Date(date))
    }


    /**
     * Compares year and day-of-year in the default calendar, so 23:59 and 00:01 on the next day
     * count as different days. A null on either side returns false.
     */
    private fun haveTheSameDate(item1: Messages?, item2: Messages?): Boolean {
        if (item1 != null && item2 != null) {
            var cal1 = Calendar.getInstance()
            var cal2 = Calendar.getInstance()
            val date1 = Tools.getDateNoZone(item1.date).time
            val date2 = Tools.getDateNoZone(item2.date).time
            cal1.timeInMillis = date1
            cal2.timeInMillis = date2
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
        } else
            return false
    }

    private var adapter: GenericRecyclerAdapter<Any>? = null
    private var recyclerView: RecyclerView? = null
    private var topBar: FrameLayout? = null
    private var backBtn: FrameLayout? = null
    private var imgShowContact: ImageView? = null
    private var resolver: ContactResolver? = null
    private var name: TextView? = null
    private lateinit var msgs: Array<Messages>
    private var contact: ContactObject? = null

    /**
     * Swaps in a new Messages param, then reruns onCreate and onResume. This replaces the adapter
     * and resolver and rebuilds the list for the new sender.
     */
    fun refreshParam(messages: Messages?) {
        resetParam(messages)
        onCreate()
        onResume()
    }

    fun show() {
        // Slides the root view back to x = 0.
        getRootView().animate().translationX(0F).start()
    }

    fun hide() {
        // Slides the root view off to the right by one screen width; it stays attached.
        getRootView().animate().translationX(getScreenWidth().toFloat()).start()
    }
}
