/*
 * Shows the telephony settings screen: the SIM's country, the stored virtual number, a button that
 * asks for a new number and a list of three call-forwarding toggles. extractViews must run before
 * onCreate, because onCreate attaches the adapter to the recycler view found there. The inner
 * resolver rebuilds the list from UserSettingsManager flags on each invalidateDataModel call and
 * sends clicks to PhoneManager toggles. Call-forwarding and virtual-number events from elsewhere
 * reach this controller through its two listener interfaces and refresh the list and number.
 */
package ai.over.messages.ui.settings

import ai.over.messages.R
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UpdateVirtualNumberListener
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.UserSettingsManager
import ai.over.messages.managers.telephony.CallForwardingStateChangedListener
import ai.over.messages.managers.telephony.PhoneManager
import ai.over.messages.ui.settings.Renderer_SettingCheckBox.SettingsCheckBoxItem
import ai.over.messages.ui.settings.Renderer_SettingLine.SettingLine
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter.OnRecyclerItemClickListener
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel
import java.util.Locale

class Controller_MessagesNumberInfo : Controller(R.layout.controller_messages_numbers_info),
                                      CallForwardingStateChangedListener , UpdateVirtualNumberListener {

    /**
     * Created in onCreate; the adapter?. calls make any event that comes earlier do nothing.
     */
    private var adapter: GenericRecyclerAdapter<Any>? = null
    private var topBar: FrameLayout? = null
    private var backBtn: FrameLayout? = null
    private var name: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var resolver: MessagesInfoResolver
    private lateinit var tm: TelephonyManager
    private var countryName: TextView? = null
    private var number: TextView? = null

    private var updateVirtualNum: FrameLayout? = null
    private var updateImg: ImageView? = null

    /**
     * These three items are set only inside resolve, and onItemClicked compares clicked data to
     * them with ==, so they must come from the same resolve pass as the rows on screen.
     */
    private lateinit var ifBusy: SettingsCheckBoxItem
    private lateinit var ifNotAnswered: SettingsCheckBoxItem
    private lateinit var ifOutOfReach: SettingsCheckBoxItem
    private var allOptions: SettingsCheckBoxItem? = null

    override fun extractViews(rootView: View?) {
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        topBar = rootView?.findViewById(R.id.top_bar)
        backBtn = topBar?.findViewById(R.id.fl_back)
        name = topBar?.findViewById(R.id.tv_name_title)

        countryName = rootView?.findViewById(R.id.countryName)
        number = rootView?.findViewById(R.id.number)

        updateVirtualNum = rootView?.findViewById(R.id.fl_update)
        updateImg = rootView?.findViewById(R.id.img)
        // Requests a new virtual number for the SIM country code and the user's company from
        // OnBoardingManager.
        updateVirtualNum?.setOnClickListener { getManager(OnBoardingManager::class.java).getNewVirtualNumber(getManager(PhoneManager::class.java).simCountryCode, getManager(UserDataManager::class.java).userCompany) }

        backBtn?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                activity.onBackPressed()
            }
        })

        name?.text = activity.getString(R.string.telephony_settings)
    }

    override fun onCreate() {
        super.onCreate()

        // Turns the status bar white for this screen; onBackPressed sets it back to AppBackground.
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)
        // One renderer class for each of the two model classes the resolver puts into its list.
        adapter = GenericRecyclerAdapter(
                Renderer_SettingCheckBox::class.java, Renderer_SettingLine::class.java)
        resolver = MessagesInfoResolver()
        // The same resolver supplies the data and handles clicks, so a clicked position indexes
        // the same dataModel that is being shown.
        adapter?.setDataModelResolver(resolver)
        adapter?.setItemClickedListener(resolver)

        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter

        tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val country = tm.simCountryIso
        // A Locale with an empty language and the SIM's ISO country only yields a country name in
        // the default locale, for example "us" becomes "United States Number".
        val locale = Locale("", country)
        countryName?.text = locale.getDisplayCountry() + " Number"

        // Both userCompany and its virtualNumber are checked for null; otherwise the number text
        // is cleared.
        if (getManager(UserDataManager::class.java).userCompany != null
                && getManager(UserDataManager::class.java).userCompany.virtualNumber != null ) {
            number?.text = getManager(UserDataManager::class.java).userCompany.virtualNumber
        } else {
            number?.text = ""
        }
    }

    /**
     * Any forwarding change, whatever its type or state, rebuilds the list so the checkboxes read
     * the current UserSettingsManager flags again.
     */
    override fun onCallForwardingStateChanged(type: String?, state: Boolean) {
        adapter?.invalidateDataModel()
    }

    override fun onResume() {
        super.onResume()
        // Sends a forwarding-change event with a fixed type string and false to the registered
        // CallForwardingStateChangedListener instances, then rebuilds this list itself.
        dispatchEvent("change call forwarding", CallForwardingStateChangedListener::class.java
        ) { listener -> listener.onCallForwardingStateChanged("onCallForwardingStateChanged", false) }
        adapter?.invalidateDataModel()
    }

    override fun onBackPressed(): Boolean {
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.AppBackground), activity)
        return false
    }

    /**
     * Both update outcomes stop the update icon's animation and rebuild the list.
     */
    override fun onUpdateVirtualNumber(virtualNumber: String) {
        number?.text = virtualNumber
        adapter?.invalidateDataModel()
        // Call forwarding is pointed at the new number once it arrives.
        getManager(PhoneManager::class.java).changeCallForwardingNumber()
        updateImg?.clearAnimation()
        toast(Toast.LENGTH_SHORT, "Virtual number have been update")
    }

    override fun onFailedUpdateVirtualNumber(error: String?){
        updateImg?.clearAnimation()
        adapter?.invalidateDataModel()
        toast(Toast.LENGTH_SHORT, "Failed to update virtual number")
    }

    inner class MessagesInfoResolver: Resolver<ArrayDataModel<Any>>, OnRecyclerItemClickListener{
        /**
         * One dataModel is kept for the resolver's whole lifetime and filled again on each
         * resolve.
         */
        var dataModel = ArrayDataModel<Any>(SettingsCheckBoxItem::class, SettingLine::class)
        override fun resolve(): ArrayDataModel<Any> {
            // Without clearing first, every invalidateDataModel would append another six rows.
            dataModel.clear()

            ifBusy = getIfBusyItem()
            ifNotAnswered = getIfNotAnseredItem()
            ifOutOfReach = getIfOutOfReachItem()

            // The toggles end up at positions 0, 2 and 4, with separator lines at 1, 3 and 5, for
            // six rows in total.
            dataModel.add(ifBusy)
            dataModel.add(SettingLine())
            dataModel.add(ifNotAnswered)
            dataModel.add(SettingLine())
            dataModel.add(ifOutOfReach)
            dataModel.add(SettingLine())

            return dataModel
        }

        override fun onItemClicked(adapter: RecyclerView.Adapter<*>?, v: View?, position: Int) {
            if(position > dataModel.count)
                return
            val data = dataModel.getItemByIndex(position)
            val pm = getManager(PhoneManager::class.java)
            // A separator line matches no branch, so clicking it does nothing.
            when{
                data == ifBusy -> pm.toggleCallForwardingBusy()
                data == ifNotAnswered -> pm.toggleCallForwardingNotAnswered()
                data == ifOutOfReach -> pm.toggleCallForwardingOutOfReach()
            }
        }
    }

    private fun getIfBusyItem(): SettingsCheckBoxItem {
        val enable = getManager(UserSettingsManager::class.java).isBusy
        // The checked state comes from UserSettingsManager each time the item is built, so the
        // item's state is only as current as the last resolve.
        return SettingsCheckBoxItem("If busy", R.color.black, true, enable)
    }

    private fun getIfNotAnseredItem(): SettingsCheckBoxItem {
        val enable = getManager(UserSettingsManager::class.java).isNotAnswered
        return SettingsCheckBoxItem("If not answered", R.color.black, true, enable)
    }

    private fun getIfOutOfReachItem(): SettingsCheckBoxItem {
        val enable = getManager(UserSettingsManager::class.java).isOutOfReach
        return SettingsCheckBoxItem("If out of reach", R.color.black, true, enable)
    }
}
