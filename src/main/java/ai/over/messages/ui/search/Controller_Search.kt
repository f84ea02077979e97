/*
 * Runs a search screen whose list shows either recent searches or the results for one query. The
 * list's content comes from the inner SearchResolver, which is both the adapter's data source and
 * its click handler; changing mode means building a new resolver and calling updateUi to bind it.
 * Submitting a query records it, finds matching address-book contacts at once and asks
 * UserDataManager for transcript matches. Those matches arrive later through
 * OnSearchTranscriptResults, are kept in a shared field and are read by the resolver each time the
 * adapter is invalidated. Clicking a message starts playback and opens a modal player, and
 * clicking a contact opens a nested contact view.
 */
package ai.over.messages.ui.search

import ai.over.messages.R
import ai.over.messages.managers.AddressBookContact
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.MessagesDeleteListener
import ai.over.messages.managers.SearchTranscriptListener
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.UserSearchManager
import ai.over.messages.managers.contacts.ContactsSyncManager
import ai.over.messages.network.entities.Messages
import ai.over.messages.ui.Renderer_ScreenHeader
import ai.over.messages.ui.contact.Controller_Contact
import ai.over.messages.ui.contact.Renderer_ContactLine
import ai.over.messages.ui.playermodal.ControllerV1_GenericModal
import ai.over.messages.ui.settings.Renderer_SettingLine
import ai.over.messages.util.FocusEditText

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.PhoneNumberUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.core.interfaces.UpdateUIListener
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel
import com.nu.art.infra.android.ui.animations.AnimationV1_SlideFromBottom

import java.util.ArrayList
import java.util.Locale

/**
 * Search screen. Recent-searches mode and results mode are both a SearchResolver, and switching
 * mode means replacing the resolver and calling updateUi.
 */
class Controller_Search
	: Controller(R.layout.controller_search),SearchTranscriptListener,UpdateUIListener,MessagesDeleteListener,SearchListener  {

	// Resolved on first use; the player state it reports gates the repeated transcript search in
	// onUpdateUI.
	val manager: MediaTrackManager by lazy { getManager(MediaTrackManager::class.java) }
	private val LOGOUT_ID = 101

	// Current mode. It is set in onCreate and read with !! everywhere after, so it must never be
	// set back to null.
	private var resolver: SearchResolver? = null
	// Set to false when the field loses focus, so the next back press resets the screen to recent
	// searches instead of leaving it.
	private var needToClose: Boolean = true

	// Each nested controller is created once and then reused. Back press hides it and clears it,
	// and while either is set, losing focus keeps the results on screen.
	private var contactNestedController: Controller_Contact? = null
	private var contactListNestedController:Controller_ContactList? =null

	private var recyclerView: RecyclerView? = null
	private var searchContainer: FrameLayout? = null
	private var transparentView: FrameLayout? = null
	private var title: TextView? = null
	private var search: FocusEditText? = null
	private var swipeRefresh: SwipeRefreshLayout? = null

	private var playerNestedController: ControllerV1_GenericModal? = null
	private lateinit var adapter: GenericRecyclerAdapter<Any>
	// Cleared on each new search so the next resolve doesn't pair the new contacts with the
	// previous query's messages.
	private var transcriptSearchResults: Array<Messages>? = null
	private var noSearchResult: View? = null

	// onCreate dereferences the search field with !!, so these lookups must find it before
	// onCreate runs.
	override fun extractViews(rootView: View?) {
		recyclerView = rootView?.findViewById(R.id.recycler_view)
		search = rootView?.findViewById(R.id.search)
		title = rootView?.findViewById(R.id.title1)
		transparentView = rootView?.findViewById(R.id.focus_stealer)
		searchContainer = rootView?.findViewById(R.id.search_container)
		searchContainer?.setBackgroundColor(getColor(R.color.AppBackground))
		swipeRefresh = findViewById(R.id.swipeRefresh)
		noSearchResult = rootView?.findViewById(R.id.no_search_results)
	}

	override fun onCreate() {
		super.onCreate()

		// SearchResolver's data model lists its item types in the same order as these renderers,
		// position for position; change both lists together.
		adapter = GenericRecyclerAdapter(

			Renderer_ScreenHeader::class.java,
			Renderer_SettingLine::class.java,
			Renderer_Search::class.java,
			Renderer_SearchTitle::class.java,
			Renderer_SearchItem::class.java,
			Renderer_AdvanceSearchTitle::class.java,
			Renderer_ContactSearch::class.java,
			Renderer_SearchTranscript::class.java,
			Renderer_ContactLine::class.java)

		resolver = SearchResolver(null, true);

		adapter.setDataModelResolver(resolver!!)
		adapter.setItemClickedListener(resolver!!)

		recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView?.adapter = adapter

		// Only the IME search action is consumed. A blank query such as "  " is consumed too but
		// records and searches nothing.
		search!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
				if (i == EditorInfo.IME_ACTION_SEARCH) {
					if (!search?.text.isNullOrEmpty() && !search!!.text!!.isBlank()) {
						val userSearchManager = getManager(UserSearchManager::class.java)
						// The recent entry keeps the untrimmed text, while performSearch trims it.
						userSearchManager.addRecentlySearch(search?.text.toString())
						hideKeyboard()
						searchContainer?.elevation = 0F
						transparentView?.setBackgroundColor(getColor(R.color.AppBackground))
						performSearch(search?.text.toString())
					}

					return true
				}

				return false
			}
		})


		// Gaining focus raises the field above the list and hides the title. Losing focus lowers
		// it again and rebinds the list.
		search!!.setOnFocusChangeListener(object : View.OnFocusChangeListener {
			override fun onFocusChange(view: View?, hasFocus: Boolean) {
				if (hasFocus) {
					searchContainer?.elevation = 30F
					resolver!!.needToShowRecently
					title?.visibility = View.GONE
				} else {
					searchContainer?.elevation = 0F
					transparentView?.setBackgroundColor(getColor(R.color.AppBackground))
					title?.visibility = View.VISIBLE

					// With a contact view open, the results resolver is kept so the list under it
					// is unchanged.
					if (contactListNestedController == null && contactNestedController == null) {
						resolver = SearchResolver(null, true)
					}

					needToClose = false
					updateUi()
				}
			}
		})

		// Refreshing only requests call logs. The spinner is stopped later by updateUi, onUpdateUI
		// or onResume.
		swipeRefresh?.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
			override fun onRefresh() {
				getManager(UserDataManager::class.java).getCallLogs(getManager(UserDataManager::class.java).userCompany)
			}
		})
	}
	override fun onResume() {
		super.onResume()

		// Kept hidden until a resolve decides whether the current results are empty.
		noSearchResult?.visibility = View.INVISIBLE
		// Only in recent-searches mode is focus cleared on return.
		if (resolver!!.needToShowRecently) {

			search?.clearFocus()
		}

		swipeRefresh?.isRefreshing=false
		// Makes the adapter call resolve again and rebuild the rows.
		adapter.invalidateDataModel()
	}

	// Back press unwinds in a fixed order: contact view, then contact list, then results back to
	// recent searches, and only then the default handling.
	override fun onBackPressed(): Boolean {
		if (contactNestedController != null) {
			contactNestedController?.hide()
			contactNestedController = null
			return true
		}

		if(contactListNestedController!=null){
			contactListNestedController?.hide()
			contactListNestedController=null
			return true
		}

		if (!needToClose) {
			needToClose = true
			resolver = SearchResolver(null, true)
			updateUi()
			return true
		}

		return super.onBackPressed()
	}

	// Contacts come back synchronously. Transcript matches come back later through
	// OnSearchTranscriptResults, which invalidates the list built here.
	private fun performSearch(name: String) {
		val contactsSyncManager = getManager(ContactsSyncManager::class.java)
		val searchedContacts = contactsSyncManager.searchForContact(name.trim())
		transcriptSearchResults = null
		getManager(UserDataManager::class.java).searchTranscript(name.trim())
		resolver = SearchResolver(searchedContacts, false)
		updateUi()
	}

	// Reassigning the adapter makes the recycler view redraw using the newly set resolver.
	private fun updateUi() {
		swipeRefresh?.isRefreshing=false
		adapter.setDataModelResolver(resolver!!)
		adapter.setItemClickedListener(resolver!!)
		recyclerView?.adapter = adapter
	}

	// The transcript search is repeated only while the player is idle and unloaded, so results
	// aren't refreshed during playback. This uses the untrimmed text.
	override fun onUpdateUI() {
		search?.clearFocus()
		swipeRefresh?.isRefreshing=false
		if (!search?.text.isNullOrEmpty()) {
			if (manager.isPlayerIdle() && !manager.isPlayerLoaded()) {
				getManager(UserDataManager::class.java).searchTranscript(search?.text.toString())
			}
		}
	}

	override fun onUpdateFailure() {
	}

	override fun OnShowContact(messages: Messages) {
		showContact(messages)
	}

	// Invalidating redraws the current results at once; the repeated search's results replace them
	// when they arrive.
	override fun OnMessageDelted() {
		onUpdateUI()
		adapter.invalidateDataModel()
	}

	// The resolver reads this field during resolve, so storing it before invalidating is what
	// makes the messages show.
	override fun OnSearchTranscriptResults(messages:Array<Messages>?) {
		transcriptSearchResults = messages

		adapter.invalidateDataModel()

	}

	private fun showNoSearchResult(show: Boolean) {
		noSearchResult?.visibility = if (show) View.VISIBLE else View.GONE
	}

	// Contacts are fixed when the resolver is built, while transcript matches are read from the
	// outer field on each resolve.
	inner class SearchResolver(contact: List<AddressBookContact>?, val needToShowRecently: Boolean) : Resolver<ArrayDataModel<Any>>, GenericRecyclerAdapter.OnRecyclerItemClickListener {

		/**
		 * Reused across resolves and cleared at the start of each one.
		 */
		val dataModel = ArrayDataModel<Any>(
				Renderer_ScreenHeader.ScreenHeaderItem::class,
				Renderer_SettingLine.SettingLine::class,
				Renderer_Search.Search::class,
				Renderer_SearchTitle.SearchRecentTitle::class,
				Renderer_SearchItem.SearchItem::class,
				Renderer_AdvanceSearchTitle.AdvanceSearchTitle::class,
				AddressBookContact::class,
				Messages::class,
				Renderer_ContactLine.ContactLine::class)

		val contacts = contact;
		override fun onItemClicked(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>?, v: View?, position: Int) {
			// The adapter position is used directly as the data-model index, since each row is one
			// data-model item.
			val dataModelItem: Any = dataModel.getItemByIndex(position)

			// Fills the field with the recent query and triggers the same path as pressing search
			// on the keyboard.
			if (dataModelItem is Renderer_SearchItem.SearchItem) {
				if (!search!!.hasFocus()) {
					search?.setText(dataModelItem.title)
					search?.requestFocus()
					search?.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
				}
			}

			if(dataModelItem is Messages){
				manager.clearTracks()
				// Matched by identity. For example, clicking the third message gives index 2 and
				// playback from that track. An index of 0, no match (-1) or no results all take
				// the call without an index.
				val indexOfMessage = transcriptSearchResults?.indexOfFirst { it === dataModelItem }
				if(indexOfMessage!=null&&indexOfMessage>0){
					manager.playTracks(transcriptSearchResults,indexOfMessage)
				}else{
					manager.playTracks(transcriptSearchResults)
				}
				// The player's first update clears the field's focus, which brings back the recent
				// searches; these results stay behind the player instead.
				resolver = this
				updateUi()
				addContentController(BaseActivity.ControllerLayer(R.id.ForegroundContent, ControllerV1_GenericModal::class.java).setParam(false).setKeepBackground(true).addTransition(AnimationV1_SlideFromBottom()))
			}

			if (dataModelItem is AddressBookContact) {

				val countryCode = Locale.getDefault()
				// Only the first phone number is used, formatted to E.164 with the default
				// locale's country, without the '+' that the messages' numbers lack.
				var number = PhoneNumberUtils.formatNumberToE164(dataModelItem.phones[0]?.data, countryCode.country)?.removePrefix("+")

				// Fall back to the raw number without dashes when it can't be formatted
				if (number == null || number.isBlank()) {
					number = dataModelItem.phones[0]?.data!!.replace("-", "")
				}

				// The first stored message for the number is shown. If there are none, a blank
				// message carrying only the number still opens the contact view.
				val messages = getManager(CallLogsManager::class.java).getMessagesByNumber(number)

				var messageToDisplay =  Messages()

				if (messages != null && !messages.isEmpty()) {
					messageToDisplay = messages!!.get(0)
				}else{
					messageToDisplay.from=number
				}

				showContact(messageToDisplay)
			}

			if(v!!.tag.equals("see All")){
				showContactList(contacts)
			}
		}

		/**
		 * Only the first two contacts are listed, with "See All" for the rest. For example, 3
		 * contacts and 2 messages give 7 rows: title, contact, divider, contact, "Messages" title,
		 * message, message.
		 */
		override fun resolve(): ArrayDataModel<Any> {
			dataModel.clear()
			var hasContacts = false

			// Each recent search is preceded by a divider row.
			if (needToShowRecently) {
				dataModel.add(Renderer_SearchTitle.SearchRecentTitle("Recently searches"))

				val userSearchManager = getManager(UserSearchManager::class.java)
				val recentlySearches = userSearchManager.getRecentlySearches()
				for (search in recentlySearches) {
					dataModel.add(Renderer_SettingLine.SettingLine())
					dataModel.add(Renderer_SearchItem.SearchItem("${search.name}"))
				}

				showNoSearchResult(false)

			} else {
				if (contacts != null && contacts.size > 0) {
					dataModel.add(Renderer_AdvanceSearchTitle.AdvanceSearchTitle("Contacts", "See All"))
					hasContacts = true
					dataModel.add(contacts.get(0))
					if(contacts.size>=2){
						dataModel.add(Renderer_ContactLine.ContactLine())
						dataModel.add(contacts.get(1))
					}
				}
				// The no-results view shows only when there are no contacts and no transcript
				// matches, whether the matches are still pending or came back empty.
				if (transcriptSearchResults != null) {
					if(!transcriptSearchResults.isNullOrEmpty()){
						dataModel.add(Renderer_AdvanceSearchTitle.AdvanceSearchTitle("Messages", ""))
						val transcriptsIterator = transcriptSearchResults!!.iterator()
						while (transcriptsIterator.hasNext()) {
							dataModel.add(transcriptsIterator.next())
						}
						showNoSearchResult(false)
					}else{
						showNoSearchResult(!hasContacts)
					}

				}else{
					showNoSearchResult(!hasContacts)
				}
			}

			return this.dataModel
		}
	}

	private fun getUnheardMsgs(msgs: Array<Messages>?): List<Messages> {
		val messages = ArrayList<Messages>(0)
		for (msg in msgs!!) {
			if (msg.isHeard!!.equals(false))
				messages.add(msg)
		}
		return messages
	}

	// The controller is created once with the first message and later given each new one through
	// refreshParam. Bringing it to front keeps it above the list.
	private fun showContact(messages: Messages) {
		if (contactNestedController == null) {
			contactNestedController = addNestedController(BaseActivity.ControllerLayer(activity.findViewById<ViewGroup>(R.id.nested_container), Controller_Contact::class.java).setParam(messages)) as Controller_Contact
		}

		contactNestedController?.refreshParam(messages)
		contactNestedController?.show()

		contactNestedController?.rootView?.bringToFront()
	}
	// Created and reused like the contact view. It receives the full contact list, not only the
	// two rows shown.
	private fun showContactList(contact:List<AddressBookContact>?) {
		if(contactListNestedController==null){
			contactListNestedController= addNestedController(BaseActivity.ControllerLayer(activity.findViewById<ViewGroup>(R.id.nested_container), Controller_ContactList::class.java).setParam(contact)) as Controller_ContactList
		}
		contactListNestedController?.refreshParam(contact)
		contactListNestedController?.show()
		contactListNestedController?.rootView?.bringToFront()
	}
}
