/*
 * Runs a live call screen that shows the caller, a list of incoming call messages and a horizontal
 * row of answer buttons. onCreate seeds a shared message list from the screen parameter and from
 * messages buffered in PubnubManager. It then wires two GenericRecyclerAdapters to inner
 * resolvers, which rebuild their data models from that list when invalidated. OnNewMsgArrived
 * appends messages and swaps the button set, and OnMessageType handles numeric events such as
 * reset, finish and call end. afterCallClick records whether the user took the call and decides
 * how an ended call leaves the screen.
 */
package ai.over.messages.ui.liveCalls

import ai.over.messages.R
import ai.over.messages.managers.LiveCallManager
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.managers.firebase.FirebasePushManager
import ai.over.messages.managers.firebase.PushNotificationListener
import ai.over.messages.managers.pubnub.PubnubManager
import ai.over.messages.managers.pubnub.PubnubMessageButtonsItem
import ai.over.messages.util.MessageTextView

import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.interfaces.Processor
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.managers.preferences.PreferencesManager
import com.nu.art.infra.android.ui.ArrayDataModel
import com.soltatix.contacts.ui.Controller_MainScreen

/**
 * Registered as a PushNotificationListener, so push events reach it through OnMessageType and
 * OnNewMsgArrived.
 */
class ControllerV1_LiveCalls : Controller(R.layout.controller_live_calls), PushNotificationListener {


    /**
     * Adapter for the vertical message list; LiveCallResolver feeds it from param.
     */
    private var adapterVer: GenericRecyclerAdapter<Any>? = null
    private lateinit var runnable: Runnable
    /**
     * Takes the call using the first message in param, the seed one unless a reset cleared the
     * list, for session and caller ids. The listener is removed after one tap so the call is not
     * joined twice. An empty param, right after a type 1 or 4 reset, makes the tap do nothing.
     */
    private val callListener = View.OnClickListener { view ->
        param?.run {
            if (!isEmpty()) {
                setafterCallClick(true)
                getManager(LiveCallManager::class.java).connectToTheCall(this[0].sessionId, this[0].callerId, "take_call")
                view.setOnClickListener(null)
                view.elevation = 30f
                extendedMessage?.let { callMessage ->
                    callMessage.connect()
                    callMessage.visibility = View.VISIBLE
                }
            }
        }

    }
    private var contactName: String? = null
    private var playCall: View? = null
    private var contactNumber: String? = null
    private var afterCallClick = false

    /**
     * Opens the main screen, passing the caller number only when the call was not taken. The view
     * is nullable because OnMessageType calls this directly with null.
     */
    private val endCallListener = View.OnClickListener { view ->
        val phone = if (afterCallClick) "" else contactNumber
        view?.setOnClickListener(null)
        addContentController(BaseActivity.ControllerLayer(R.id.ForegroundContent, Controller_MainScreen::class.java)
                .setParam(phone).setKeepInStack(false).setKeepBackground(false))
    }

    /**
     * Shared with LiveCallResolver by reference, so adds and clears made here show up on the next
     * invalidateDataModel.
     */
    private var param: ArrayList<Renderer_LiveCallMessages.LiveCallMessageItem>? = null
    /**
     * Buttons of the latest message, copied into AnswerCallResolver by update.
     */
    private var paramForButtons: ArrayList<PubnubMessageButtonsItem>? = null
    private var recyclerViewVer: RecyclerView? = null
    private var buttonsRecyclerView: RecyclerView? = null
    private var buttonsLayout: LinearLayout? = null
    private var extendedMessage: MessageTextView? = null
    private var img: ImageView? = null
    /**
     * Message count recorded by the runnable at its previous check.
     */
    private var msgsSize = 0
    private var name: TextView? = null
    private var imgCall: ImageView? = null
    /**
     * Persisted "isInLiveCall" flag; OnMessageType reads it to tell a first call event from a
     * repeat.
     */
    private var inLiveCall: PreferencesManager.BooleanPreference? = null
    private var adapterButtons: GenericRecyclerAdapter<Any>? = null
    private var resolverVer: LiveCallResolver? = null
    private var resolverVerButtons: AnswerCallResolver? = null

    override fun extractViews(rootView: View?) {
        recyclerViewVer = rootView?.findViewById(R.id.recycler_view_ver)
        img = rootView?.findViewById(R.id.item_image)
        imgCall = rootView?.findViewById(R.id.img_call)
        name = rootView?.findViewById(R.id.item_main_text)
        extendedMessage = rootView?.findViewById(R.id.extended_message)
        playCall = rootView?.findViewById(R.id.play_call)
        buttonsRecyclerView = rootView?.findViewById(R.id.buttons_recycler)
        buttonsLayout = rootView?.findViewById(R.id.buttons_container)
        // The call listener is attached here and attached again on every type 1 or 4 reset,
        // because it removes itself once used.
        imgCall?.setOnClickListener(callListener)
    }

    override fun onPause() {
        super.onPause()
        // Any pause goes through the same path as a back press.
        onBackPressed()
    }

    override fun onCreate() {
        super.onCreate()
        inLiveCall = getManager(PreferencesManager::class.java).BooleanPreference("isInLiveCall", false)
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val manager = getManager(PubnubManager::class.java)
        param = ArrayList()
        // The screen parameter becomes index 0, the message whose callerId names the caller below.
        param?.add(getParam())
        paramForButtons = ArrayList()
        // Messages PubnubManager buffered before this screen existed are appended after the seed.
        if (manager.param != null && manager.param.size > 0)
            param?.addAll(manager.param)

        adapterButtons = GenericRecyclerAdapter(Renderer_AnswersMessages::class.java)
        resolverVerButtons = AnswerCallResolver()
        adapterButtons?.setDataModelResolver(resolverVerButtons)
        adapterButtons?.setItemClickedListener(resolverVerButtons)

        var layoutManager: LinearLayoutManager? = null
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        buttonsRecyclerView?.layoutManager = layoutManager
        buttonsRecyclerView?.adapter = adapterButtons




        adapterVer = GenericRecyclerAdapter(Renderer_LiveCallMessages::class.java)
        resolverVer = LiveCallResolver(param!!)
        adapterVer?.setDataModelResolver(resolverVer)
        adapterVer?.setItemClickedListener(resolverVer)
        // The same variable is reassigned, and the data observer below captures the variable, so
        // its scroll targets this vertical manager. reverseLayout true puts index 0, the newest
        // message after the resolver reverses the list, at the bottom.
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        recyclerViewVer?.layoutManager = layoutManager
        recyclerViewVer?.adapter = adapterVer

        val number = param!![0].callerId
        contactNumber = number
        var lookupNumber = number
        // Contacts are looked up with a leading plus, so "15551234" is searched as "+15551234".
        // contactNumber keeps the unprefixed form for the main screen.
        if (!number.contains("+"))
            lookupNumber = "+$number"
        val contact = getManager(ContactsManager::class.java).getContactByNumber(activity, lookupNumber)
        // Falls back to the prefixed number when no contact matches; contactName copies whichever
        // text is shown.
        name?.text = if (contact != null) contact.contactName else lookupNumber
        contactName = name?.text.toString()
        // The default picture stays unless the contact has a thumbnail URI, which Glide loads
        // circle-cropped.
        img?.setImageDrawable(getDrawable(R.drawable.ic_default_contact))
        contact?.let {
            if (it.thumbPhotoUri != null) Glide.with(activity)
                    .load(it.thumbPhotoUri)
                    .apply(RequestOptions.circleCropTransform())

                    .into(img!!)
        }

        adapterVer!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

            override fun onChanged() {
                super.onChanged()
                // On every full data change the list scrolls to position 0, which shows the newest
                // message.
                layoutManager?.smoothScrollToPosition(recyclerViewVer, null, 0)
            }
        })
        // Ends the call when no new message arrived since the previous check
        runnable = Runnable {
            // Compares the current count with the previous check. With 3 messages and msgsSize 3,
            // it dispatches event 2 to end the call. With 5 and msgsSize 3, it stores 5 and checks
            // again in 3000 ms.
            if (param?.size!! <= msgsSize)

                dispatchEvent("end live call", PushNotificationListener::class.java, Processor {
                    it.OnMessageType(2)
                })
            else {
                msgsSize = param?.size!!
                postOnUI(3000, runnable)
            }


        }
    }

    override fun onResume() {
        super.onResume()
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)
    }

    /**
     * Types 1 and 4 reset for a call, 2 ends it, 3 is ignored. Type 4, or type 1 while the flag is
     * already set, clears the flag and finishes the task; a first type 1 only sets the flag. The
     * UI reset below runs in both branches.
     */
    override fun OnMessageType(type: Int) {
        logInfo("notification-ok-live_" + type)
        when (type) {
            1, 4 -> {
                logInfo("notification-ok-" + inLiveCall?.get())
                if (inLiveCall!!.get() || type == 4) {
                    inLiveCall?.set(false)
                    activity.finishAndRemoveTask()
                } else inLiveCall?.set(true)

                extendedMessage?.visibility = View.GONE
                playCall?.visibility = View.GONE
                imgCall?.setOnClickListener(callListener)
                setafterCallClick(false)
                imgCall?.elevation = 0f
                imgCall?.visibility = View.VISIBLE
                // Clearing param empties the message list, and the next OnNewMsgArrived item
                // becomes index 0 for callListener.
                param?.clear()
                adapterVer?.invalidateDataModel()
                adapterButtons?.invalidateDataModel()


            }
            3 -> {
            }

            // Ends the call: unsubscribes and clears the flag, closing the task's activities if
            // the user had taken the call.
            2 -> {
                getManager(PubnubManager::class.java).unSubscribe()
                if (inLiveCall!!.get()) {
                    inLiveCall?.set(false)

                    if (afterCallClick)
                        postOnUI(Runnable { activity.finishAffinity() })
                }

                imgCall!!.visibility = View.GONE
                // Skipped while the activity finishes; any exception thrown by the status bar,
                // token refresh or navigation steps is swallowed.
                if (!activity.isFinishing)
                    try {
                        logInfo("notification-ok-live_end_" + type)
                        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.disconnected), activity)
                        getManager(FirebasePushManager::class.java).onTokenRefreshed()
                        if (afterCallClick)
                            postOnUI(Runnable { endCallListener.onClick(null) })

                    } catch (e: Exception) {
                    }

                // A call that was never taken stays on screen with an end message instead of
                // navigating away.
                if (!afterCallClick)
                    showEndCallMessage()
            }


        }


    }

    private fun setafterCallClick(afterCallClick: Boolean) {
        this.afterCallClick = afterCallClick
        logInfo("setafterCallClick_" + afterCallClick)

    }

    /**
     * Replaces the buttons with a centered disconnect message for the displayed name. The play
     * button then opens the main screen with the caller number, because afterCallClick is false on
     * this path.
     */
    private fun showEndCallMessage() {
        buttonsLayout!!.gravity = Gravity.CENTER
        buttonsRecyclerView?.visibility = View.GONE
        extendedMessage?.let {
            it.disconnect(name?.text!!.toString())
        }
        extendedMessage?.visibility = View.VISIBLE
        imgCall?.visibility = View.GONE
        playCall?.visibility = View.VISIBLE
        playCall?.setOnClickListener(endCallListener)
    }

    /**
     * Each message replaces the button set. A message with no buttons hides the row and centers
     * the layout, and the resolver keeps its older copy without showing it.
     */
    override fun OnNewMsgArrived(item: Renderer_LiveCallMessages.LiveCallMessageItem) {

        paramForButtons?.clear()
        var visibility = View.GONE
        var gravity = Gravity.CENTER
        item.buttons?.let {
            if (it.size > 0) {
                visibility = View.VISIBLE
                gravity = Gravity.NO_GRAVITY
                paramForButtons?.addAll(it)
                resolverVerButtons?.update(paramForButtons, item.sessionId, item.callerId)
            }
        }
        buttonsRecyclerView!!.visibility = visibility
        buttonsLayout!!.gravity = gravity

        param?.add(item)
        adapterVer?.invalidateDataModel()
        adapterButtons?.invalidateDataModel()

    }


    /**
     * Rebuilds the list newest first, skipping messages whose description contains "_", and marks
     * only the first kept item as last. For messages [a, b_x, c] the data becomes [c, a] with c
     * marked isLast.
     */
    inner class LiveCallResolver(val item: ArrayList<Renderer_LiveCallMessages.LiveCallMessageItem>) :
            Resolver<ArrayDataModel<Any>>,
            GenericRecyclerAdapter.OnRecyclerItemClickListener {

        override fun resolve(): ArrayDataModel<Any> {
            dataModel.clear()
            for (answer in item.reversed()) {
                if (!answer.description.contains("_")) {
                    answer.isLast = false
                    dataModel.add(answer)
                    logInfo("messages_" + answer.description)
                }
            }
            return dataModel.let {
                if (it.count == 0) it
                else {
                    (it.getItemByIndex(0) as Renderer_LiveCallMessages.LiveCallMessageItem).isLast = true
                    it
                }
            }
        }

        val dataModel: ArrayDataModel<Any> = ArrayDataModel(Renderer_LiveCallMessages.LiveCallMessageItem::class)

        override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
            dataModel.getItemByIndex(position)
        }

    }


    /**
     * Turns the latest buttons into answer items, each stamped with the session and caller ids
     * from the last update.
     */
    inner class AnswerCallResolver :
            Resolver<ArrayDataModel<Any>>,
            GenericRecyclerAdapter.OnRecyclerItemClickListener {
        var sessionId: String = ""
        var callerId: String = ""
        var data: ArrayList<PubnubMessageButtonsItem> = ArrayList()
        val dataModel: ArrayDataModel<Any> = ArrayDataModel(Renderer_AnswersMessages.AnswerMessageItem::class)
        /**
         * Raises the tapped button; a null view throws here.
         */
        override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
            dataModel.getItemByIndex(position)
            ViewCompat.setElevation(v!!, 25f)

        }



        override fun resolve(): ArrayDataModel<Any> {
            dataModel.clear()
            if (data.size > 0) {
                for (item in data) {


                    // A button whose voiceCommand equals the reject_command string gets the reject
                    // icon; every other button gets the call-back icon.
                    dataModel.add(Renderer_AnswersMessages.AnswerMessageItem(
                            if (item.voiceCommand == getString(R.string.reject_command)) R.drawable.ic_icon_reject
                            else R.drawable.ic_icon_call_back
                            , item.text, item.voiceCommand, sessionId, callerId))
                }
            }

            return dataModel
        }

        /**
         * Copies the buttons into its own list, so clearing paramForButtons on the next message
         * leaves them intact. A null list throws.
         */
        fun update(data: ArrayList<PubnubMessageButtonsItem>?, sessionId: String, callerId: String) {
            this.data.clear()
            this.data.addAll(data!!)
            this.sessionId = sessionId
            this.callerId = callerId
        }
    }
}
