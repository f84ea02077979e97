/*
 * Shows the inbox: messages grouped by sender, under a header row, with date titles and separator
 * lines between them. The inner CallLogResolver rebuilds every row for the current filterType each
 * time the adapter's data model is invalidated, so fetches, deletes, filter changes and the
 * onUpdateUI callback all refresh the list through invalidateDataModel. Clicking a message row
 * opens Controller_Contact, and isOnScreen blocks further clicks while it is shown. Playing
 * unheard messages queues their tracks and counts end-of-track callbacks, then closes the player
 * modal after the last one.
 */
package ai.over.messages.ui.calllog

import ai.over.messages.FilterListener
import ai.over.messages.PlayUnheardListener
import ai.over.messages.R
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.MessagesDeleteListener
import ai.over.messages.managers.MessagesState
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.contacts.ContactsSyncManager
import ai.over.messages.managers.firebase.FirebasePushManager
import ai.over.messages.network.entities.Messages
import ai.over.messages.ui.Renderer_DateTitle
import ai.over.messages.ui.Renderer_ScreenHeader
import ai.over.messages.ui.contact.Controller_Contact
import ai.over.messages.ui.contact.Renderer_ContactLine
import ai.over.messages.ui.playermodal.ControllerV1_GenericModal
import ai.over.messages.ui.playermodal.ControllerV1_ListPlayer

import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView

import com.nu.art.infra.android.core.Tools
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.core.interfaces.UpdateUIListener
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel
import com.nu.art.infra.android.ui.widget.VerticalSeekBar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class Controller_Inbox : Controller(R.layout.controller_inbox), UpdateUIListener, MessagesDeleteListener, FilterListener, PlayUnheardListener, VerticalSeekBar.EndTrackListener {

    /**
     * Sender to open once the list is shown; onResume or onUpdateUI consumes it and sets it back
     * to null.
     */
    var displayMessageFrom: String? = null
    private var adapter: GenericRecyclerAdapter<Any>? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Set false when a contact controller opens and true again on resume or back, so clicks on
     * rows underneath the contact screen are ignored.
     */
    private var isOnScreen: Boolean = false
    /**
     * Assigned by resolve according to the filter, and by onUpdateUI with the full grouped list;
     * onUpdateUI then searches it for displayMessageFrom.
     */
    private lateinit var messages: Array<Messages>
    private lateinit var resolver: CallLogResolver
    private var titleNoContent: ImageView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Number of tracks that have finished since playUnheardMsg started; compared with
     * messagesQueueSize in onEndTrack.
     */
    private var messagePlaying: Int = 0
    private var messagesQueueSize: Int = 0
    private var filterType: Renderer_ScreenHeader.InboxFilter = Renderer_ScreenHeader.InboxFilter.All

    /**
     * Invalidating makes the adapter call resolve again, so the deleted message drops out of the
     * rebuilt rows.
     */
    override fun OnMessageDelted() {
        adapter?.invalidateDataModel()
    }

    override fun extractViews(rootView: View?) {
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        titleNoContent = rootView?.findViewById(R.id.no_content_title)
        swipeRefresh = findViewById(R.id.swipeRefresh)
    }

    override fun onResume() {
        super.onResume()
        isOnScreen = true
        swipeRefresh?.isRefreshing = false
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.colorPrimaryDark), activity)
        // Call logs are requested again on every resume, and the invalidation below rebuilds the
        // rows from what CallLogsManager holds right now.
        getManager(UserDataManager::class.java).getCallLogs(getManager(UserDataManager::class.java).getUserCompany())
        adapter?.invalidateDataModel()
        // Any exception from showContact is swallowed; displayMessageFrom is cleared only when
        // showContact returns normally.
        try {
            if (!displayMessageFrom.isNullOrEmpty()) {
                showContact(displayMessageFrom)
                displayMessageFrom = null
            }
        } catch (e: Exception) {
        }
    }

    /**
     * showContact registers this controller as a back-pressed listener, so backing out of the
     * contact screen restores the on-screen state and rebuilds the rows before the default
     * handling runs.
     */
    override fun onBackPressed(): Boolean {
        isOnScreen = true
        swipeRefresh?.isRefreshing = false
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.colorPrimaryDark), activity)
        adapter?.invalidateDataModel()
        return super.onBackPressed()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate() {
        super.onCreate()
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.colorPrimaryDark), activity)

        // The renderers are listed in the same order as the item classes in the resolver's
        // dataModel: Messages, ScreenHeaderItem, DateTitleItem, ContactLine.
        adapter = GenericRecyclerAdapter(
                Renderer_CallLog::class.java,
                Renderer_ScreenHeader::class.java,
                Renderer_DateTitle::class.java,
                Renderer_ContactLine::class.java
        )
        // One resolver object serves as both the data model source and the click listener, so
        // clicks are looked up in the same dataModel that was rendered.
        resolver = CallLogResolver()

        adapter?.setDataModelResolver(resolver)

        adapter?.setItemClickedListener(resolver)

        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        recyclerView?.adapter = adapter

        // A pull to refresh only requests a new fetch; the spinner is stopped later in onUpdateUI
        // or onUpdateFailure.
        swipeRefresh?.setOnRefreshListener {
            getManager(UserDataManager::class.java).getCallLogs(getManager(UserDataManager::class.java).getUserCompany())
        }
        getManager(FirebasePushManager::class.java).onTokenRefreshed()
        getManager(ContactsSyncManager::class.java).syncContacts()

        getManager(UserDataManager::class.java).getCallLogs(getManager(UserDataManager::class.java).getUserCompany())
    }

    /**
     * Holds a single dataModel that resolve clears and refills, so positions reported to
     * onItemClicked index into the most recently built rows.
     */
    inner class CallLogResolver : Resolver<ArrayDataModel<Any>>, GenericRecyclerAdapter.OnRecyclerItemClickListener {

        val dataModel = ArrayDataModel<Any>(
                Messages::class,
                Renderer_ScreenHeader.ScreenHeaderItem::class,
                Renderer_DateTitle.DateTitleItem::class,
                Renderer_ContactLine.ContactLine::class
        )

        /**
         * Greeting example: with 3 unheard messages the header reads "Hello <name>"; with 0 a
         * second line, "Welcome to your inbox!", is added.
         */
        override fun resolve(): ArrayDataModel<Any> {
            dataModel.clear()
            val count = getManager(CallLogsManager::class.java).getCounterOfUnheardMsg()

            val message: String = if (count > 0) "Hello ${getManager(UserSettingsManager::class.java).getName()}"
            else "Hello ${getManager(UserSettingsManager::class.java).getName()}\nWelcome to your inbox!"
            when (filterType) {
                Renderer_ScreenHeader.InboxFilter.All -> messages = getManager(CallLogsManager::class.java).getMessagesGroupBy("from")
                Renderer_ScreenHeader.InboxFilter.Unheard -> messages = getManager(CallLogsManager::class.java).getUnheardMsgGroupBy("from")
                // Starred passes the Favorite ordinal, as a string, for the state to match.
                Renderer_ScreenHeader.InboxFilter.Starred -> messages = getManager(CallLogsManager::class.java).getStateMessages("from", MessagesState.Favorite.ordinal.toString())
            }

            // The header is always the first row, even when the list is empty; its subtitle comes
            // from the filter name, for example "Unheard Messages".
            dataModel.add(Renderer_ScreenHeader.ScreenHeaderItem("Inbox", message, "${filterType.name} Messages", "Filter", count))

            var previous: Messages? = null
            // The empty-state image is shown or hidden here, but the header row is still returned.
            if (!messages.isEmpty())
                titleNoContent?.visibility = View.GONE
            else
                titleNoContent?.visibility = View.VISIBLE

            // A date title opens each new day; messages of the same day are split by a contact line
            var showSeperator = false
            // Trace for messages A and B from today and C from yesterday: header, Today title, A,
            // contact line, B, Yesterday title, C. The first message always gets a title because
            // previous is null.
            for (current in messages) {
                if (!haveTheSameDate(current, previous))
                    dataModel.add(Renderer_DateTitle.DateTitleItem(getTitle(current)))
                else
                    showSeperator = true

                if (showSeperator) {
                    dataModel.add(Renderer_ContactLine.ContactLine())
                    showSeperator = false
                }
                dataModel.add(current)
                previous = current
            }

            return dataModel
        }

        override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
            // The check is the same as position < count; rows for the header, date titles and
            // contact lines are not Messages and do nothing.
            if (isOnScreen && position + 1 <= dataModel.count) {
                val item = dataModel.getItemByIndex(position)
                if (item is Messages)
                    showContact(item)
            }
        }
    }

    override fun PlayUnheard() {
        playUnheardMsg()
    }

    /**
     * Keeps the media player alive, pops the current controller through back, then opens the
     * generic modal for the contact type or the list player otherwise.
     */
    override fun ChangeDispaly(displayType: Int) {
        MediaTrackManager.keepPlayerAlive = true
        this.activity.onBackPressed()
        Controller_Contact.onScreen = false
        if (displayType == PlayerType.Contact.getType())
            addContentController<ControllerV1_GenericModal>(
                    BaseActivity.ControllerLayer<ControllerV1_GenericModal>(R.id.ForegroundContent, ControllerV1_GenericModal::class.java)
                            .setParam(true).setKeepInStack(false).setKeepBackground(true))
        else
            addContentController<ControllerV1_ListPlayer>(
                    BaseActivity.ControllerLayer<ControllerV1_ListPlayer>(R.id.ForegroundContent, ControllerV1_ListPlayer::class.java)
                            .setParam(true).setKeepInStack(false).setKeepBackground(true))
    }

    private fun playUnheardMsg() {
        val unheardMsg = getManager(CallLogsManager::class.java).getUnheardMsg()
        // The old queue is cleared first, so only the unheard messages play and messagesQueueSize
        // matches the number of tracks queued; the count of finished tracks starts over with it.
        getManager(MediaTrackManager::class.java).clearTracks()
        getManager(MediaTrackManager::class.java).playTracks(unheardMsg)
        getManager(MediaTrackManager::class.java).setEndTrackListener(this)
        messagesQueueSize = unheardMsg.size
        messagePlaying = 0
        // The modal is added after the listener and counters are set, so an end-of-track callback
        // always finds the counters reset.
        addContentController<ControllerV1_GenericModal>(
                BaseActivity.ControllerLayer<ControllerV1_GenericModal>(R.id.ForegroundContent, ControllerV1_GenericModal::class.java)
                        .setParam(true).setKeepInStack(false).setKeepBackground(true))
    }

    /**
     * With 2 tracks queued, the second call raises messagePlaying to 2, which equals
     * messagesQueueSize. The counters are then reset, the listener is removed and back closes the
     * player modal.
     */
    override fun onEndTrack() {
        messagePlaying++
        if (messagePlaying == messagesQueueSize) {
            messagePlaying = 0
            messagesQueueSize = -1
            getManager(MediaTrackManager::class.java).setEndTrackListener(null)
            this.activity.onBackPressed()
        }
    }

    /**
     * Only the filter is stored here; resolve reads it on the next rebuild to choose which message
     * query to run.
     */
    override fun OnFilterdMessages(filterType: Renderer_ScreenHeader.InboxFilter) {
        this.filterType = filterType
        adapter?.invalidateDataModel()
    }

    /**
     * If the message's time is today the title is "today". If adding one day lands on today it is
     * "yesterday". Otherwise the title is a day/month/year string.
     */
    private fun getTitle(item: Messages): String {
        val time = Tools.getDateNoZone(item.date).time

        return when {
            DateUtils.isToday(time) -> getString(R.string.today)
            DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS) -> getString(R.string.yesterday)
            else -> SimpleDateFormat("dd/MM/yyyy").format(Date(time))
        }
    }

    override fun onUpdateFailure() {
        swipeRefresh?.isRefreshing = false
    }

    /**
     * The full grouped list is loaded here, but the invalidation runs resolve, which replaces it
     * with the list for the current filter.
     */
    override fun onUpdateUI() {
        swipeRefresh?.isRefreshing = false
        messages = getManager(CallLogsManager::class.java).getMessagesGroupBy("from")
        adapter?.invalidateDataModel()

        if (!displayMessageFrom.isNullOrEmpty()) {
            // The probe holds only the sender, so finding it with contains and indexOf depends on
            // how Messages defines equality.
            val messages = Messages()
            messages.from = displayMessageFrom
            if (this.messages.contains(messages))
                showContact(this.messages[this.messages.indexOf(messages)])
            displayMessageFrom = null
        }
    }

    /**
     * Opens a contact by sender alone, passing a Messages whose only field set is from.
     */
    fun showContact(from: String?) {
        isOnScreen = false
        this.activity.addBackPressedListener(this)
        val messages = Messages()
        messages.from = from
        addContentController<Controller_Contact>(BaseActivity.ControllerLayer<Controller_Contact>(R.id.ForegroundContent, Controller_Contact::class.java)
                .setParam(messages).setKeepBackground(true))
    }

    /**
     * Passes the full clicked or matched message to the contact screen, not a probe built from the
     * sender.
     */
    private fun showContact(messages: Messages) {
        isOnScreen = false
        this.activity.addBackPressedListener(this)
        addContentController<Controller_Contact>(BaseActivity.ControllerLayer<Controller_Contact>(R.id.ForegroundContent, Controller_Contact::class.java)
                .setParam(messages).setKeepBackground(true))
    }

    /**
     * A null on either side returns false, which forces a new date title. Dates are compared by
     * year and day of year in the default calendar's time zone.
     */
    private fun haveTheSameDate(item1: Messages?, item2: Messages?): Boolean {
        if (item1 == null || item2 == null)
            return false
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        val date1 = Tools.getDateNoZone(item1.date).time
        val date2 = Tools.getDateNoZone(item2.date).time

        cal1.timeInMillis = date1
        cal2.timeInMillis = date2
        val sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
        return sameDay
    }
}
