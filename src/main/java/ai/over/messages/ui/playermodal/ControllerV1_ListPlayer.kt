/*
 * Shows the media queue as a list split into previous, playing and next sections, with a top bar
 * that names the sender and the position, and a bottom bar with play and pause. extractViews binds
 * the views and wires the clicks. onCreate builds a GenericRecyclerAdapter that is handed a
 * PlayListResolver, and onUpdateUI invalidates that adapter so the list is rebuilt from
 * MediaTrackManager state. Besides filling the list, the resolver writes the top-bar texts and
 * marks the playing message as heard, so one resolve changes what the next one shows.
 * getPreviousTracks and getNextTracks slice currentQueue around currentTrackIndex.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.PlayUnheardListener
import ai.over.messages.R
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.MessagesDeleteListener
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.ui.calllog.PlayerType
import ai.over.messages.ui.contact.Controller_Contact

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.core.interfaces.UpdateUIListener
import com.nu.art.infra.android.interfaces.Processor
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel

class ControllerV1_ListPlayer : Controller(R.layout.controller_v1__list_player), UpdateUIListener, MessagesDeleteListener {
    /**
     * Fetched on first use, which is the first resolve or the first click, not construction.
     */
    val manager by lazy { getManager(MediaTrackManager::class.java) }

    private var recyclerView: RecyclerView? = null
    private var topBar: FrameLayout? = null
    private var bottomBar: FrameLayout? = null
    private var backBtn: FrameLayout? = null
    private var flFavorite: FrameLayout? = null
    private var flDelete: FrameLayout? = null
    private var flPlayer: FrameLayout? = null
    private var flShare: FrameLayout? = null
    private var trackName: TextView? = null
    private var trackTitle: TextView? = null

    private var imgPlayer: ImageView? = null
    private var imgFavorite: ImageView? = null
    private var imgShowPlaylist: ImageView? = null
    private var nextNameTitle: TextView? = null
    private var titleContainer: LinearLayout? = null


    /**
     * Bottom-bar and top-bar children are looked up inside their bars rather than the root;
     * onCreate later dereferences recyclerView with !!, so the recycler_view id must exist in the
     * layout.
     */
    override fun extractViews(rootView: View?) {
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        topBar = rootView?.findViewById(R.id.top_bar)
        bottomBar = rootView?.findViewById(R.id.bottom_bar)
        nextNameTitle = bottomBar?.findViewById(R.id.tv_next_name_title)
        titleContainer = bottomBar?.findViewById(R.id.title_container)
        flFavorite = bottomBar?.findViewById(R.id.fl_favorite)
        flDelete = bottomBar?.findViewById(R.id.fl_delete)
        flPlayer = bottomBar?.findViewById(R.id.fl_play)
        imgPlayer = bottomBar?.findViewById(R.id.img_player)
        imgFavorite = bottomBar?.findViewById(R.id.img_favorite)
        backBtn = topBar?.findViewById(R.id.fl_back)
        trackTitle = topBar?.findViewById(R.id.tv_track)
        trackName = topBar?.findViewById(R.id.tv_name_title)
        imgShowPlaylist = topBar?.findViewById(R.id.img_right)
        imgShowPlaylist?.setImageDrawable(this.getDrawable(R.drawable.icv_contact_v2))
        flPlayer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Loading counts as playing, so a tap while a track loads pauses it instead of
                // calling play again; the icon is switched right away rather than taken from the
                // manager's state.
                if (manager.isMediaPlaying || manager.isLoading) {
                    manager.pause()
                    imgPlayer?.setImageResource(R.drawable.icv1_music__play)
                } else {
                    manager.play()
                    imgPlayer?.setImageResource(R.drawable.icv1_music__pause)
                }
            }
        })
        imgShowPlaylist?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Asks every PlayUnheardListener to switch to the contact display, passing
                // PlayerType.Contact.type.
                dispatchEvent("change_player_display", PlayUnheardListener::class.java, Processor<PlayUnheardListener> {
                    it.ChangeDispaly(PlayerType.Contact.type)
                })
            }
        })
        backBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // keepPlayerAlive is cleared before the back press, which then reaches
                // onBackPressed below and closes the player.
                MediaTrackManager.keepPlayerAlive = false
                activity.onBackPressed()
            }
        })
    }

    override fun onCreate() {
        super.onCreate()

        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)

        adapter = GenericRecyclerAdapter<Any>(
                RendererV1_PlayListItem::class.java,
                RendererV1_PlayListTitleItem::class.java)
        // A grid with one vertical span behaves as a plain list; it fits the LinearLayoutManager
        // field because GridLayoutManager extends it.
        layoutManager = GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(layoutManager)
        resolver = PlayListResolver()
        adapter?.setDataModelResolver(resolver)
        recyclerView?.setAdapter(adapter)
        // Builds the first version of the list as soon as the adapter is attached.
        adapter!!.invalidateDataModel()
    }

    private var adapter: GenericRecyclerAdapter<Any>? = null
    private var layoutManager: LinearLayoutManager? = null
    private var resolver: PlayListResolver? = null


    private fun rendererUi() {
        resolver?.resolve()
    }

    override fun onUpdateUI() {
        logInfo("onUpdateUI_ControllerV1_ListPlayer")

        // The invalidation resolves once; a second resolve would replace the unheard title that
        // the first one showed.
        adapter?.invalidateDataModel()
    }

    inner class PlayListResolver() : Resolver<ArrayDataModel<Any>> {

        /**
         * One model is reused for every resolve and cleared at its start; the two classes
         * registered here are the header rows and the track rows the adapter renders.
         */
        private val dataModel = ArrayDataModel<Any>(RendererV1_PlayListItem.PlayListItem::class,
                RendererV1_PlayListTitleItem.PlayListTitleItem::class)

        override fun resolve(): ArrayDataModel<Any> {
            dataModel.clear()
            // The stored track number counts from zero, so track number 2 in a queue of 5 shows "
            // 3 of 5"; with no number the old title text stays.
            val currentTrackNumber = manager.currentTrack?.bundle?.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)
            if (currentTrackNumber != null) {
                trackTitle!!.setText(" ${currentTrackNumber + 1} of ${manager.currentQueue?.size}")
            }
            val contacsManager = getManager(ContactsManager::class.java)
            // resolve needs currentMsgPlayingData to be set here, so the later null checks on it
            // always pass on this path.
            val contact = contacsManager.getContact(manager.currentMsgPlayingData!!.from)


            // With no matching contact and no "+" in the sender, a "+" is put before the subtitle,
            // so a subtitle of 15551234 becomes +15551234.
            val name = if (contact == null && !manager.currentMsgPlayingData!!.from!!.contains("+"))
                "+" + manager.currentTrack!!.description.subtitle.toString()
            else manager.currentTrack!!.description.subtitle.toString()


            manager.currentMsgPlayingData.let {
                // An unheard message gets the unheard header, is flagged heard in memory at once,
                // and is saved through UserDataManager 100 ms later on the UI thread; the next
                // resolve then sees it as heard and shows the sender's name.
                if (it != null && !it.isHeard!!) {
                    trackName!!.text = getString(R.string.Text_UnheardMessages)
                    if (!it.isHeard!!) {
                        it.isHeard = true
                        postOnUI(100, Runnable {
                            getManager(UserDataManager::class.java).updateHeardMsg(it.id, true)
                        })
                    }
                } else {
                    // Without a contact the header is fixed text, so the name built above only
                    // reaches the screen when a contact was found.
                    if (contact == null) {
                        trackName!!.text = "Unknown Caller's Messages"

                    } else
                        trackName!!.text = name + "'s Messages"
                }
            }

            // No header is added when the current index is 0, because getPreviousTracks then
            // returns null.
            val previousTracks = getPreviousTracks()
            if (previousTracks != null) {
                dataModel.add(RendererV1_PlayListTitleItem.PlayListTitleItem(activity.getString(R.string.player_list_previous)))
                for (item in previousTracks) {
                    // Metadata comes from each item's mediaId; the artist key fills the title and
                    // the date key fills the duration, and a missing description or key becomes
                    // the text "null".
                    manager.getTrackDescription(item.description.mediaId).let {
                        val title = it?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                        val duration = it?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_DATE)
                        val thumbnail = it?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
                        dataModel.add(RendererV1_PlayListItem.PlayListItem(title.toString(), duration.toString(), thumbnail.toString()))
                    }
                }
            }
            val currentTrack = manager.currentMsgPlayingData
            if (currentTrack != null) {
                dataModel.add(RendererV1_PlayListTitleItem.PlayListTitleItem(activity.getString(R.string.player_list_playing)))
                // The playing row is the only one built with the extra true argument.
                with(manager!!.currentTrack) {
                    val title = bundle.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                    val duration = bundle.getString(MediaMetadataCompat.METADATA_KEY_DATE)
                    val thumbnail = bundle.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
                    dataModel.add(RendererV1_PlayListItem.PlayListItem(title.toString(), duration.toString(), thumbnail.toString(), true))
                }
            }
            // At the last track the next list is empty but not null, so the header is still added
            // with no rows under it; for index 4 in a queue of 5, subList(5, 5) is empty.
            val nextTracks = getNextTracks()
            if (nextTracks != null) {
                // The header text reuses trackName, so it depends on trackName having been set
                // earlier in this method.
                dataModel.add(RendererV1_PlayListTitleItem.PlayListTitleItem(activity.getString(R.string.player_list_next, trackName!!.text)))
                for (item in nextTracks) {
                    manager.getTrackDescription(item.description.mediaId).let {
                        val title = it?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                        val duration = it?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_DATE)
                        val thumbnail = it?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
                        dataModel.add(RendererV1_PlayListItem.PlayListItem(title.toString(), duration.toString(), thumbnail.toString()))
                    }
                }
            }
            return dataModel
        }
    }

    /**
     * Returns the items after the current one, for example items 2 and 3 for index 1 in a queue of
     * 4, or null when there is no index, no playing message, or the index is not below the queue
     * size.
     */
    private fun getNextTracks(): List<MediaSessionCompat.QueueItem>? {
        val trackPosition = manager?.currentTrackIndex
        if (trackPosition != null && manager!!.currentMsgPlayingData != null
                && trackPosition < manager?.currentQueue!!.size) {
            val list = manager?.currentQueue?.subList(trackPosition + 1, manager?.currentQueue!!.size)
            return list
        }
        return null
    }

    /**
     * Returns the items before the current one, for example items 0 and 1 for index 2, or null at
     * index 0 or when there is no index or playing message.
     */
    private fun getPreviousTracks(): List<MediaSessionCompat.QueueItem>? {
        val trackPosition = manager?.currentTrackIndex
        if (trackPosition != null && manager!!.currentMsgPlayingData != null) {
            var list: List<MediaSessionCompat.QueueItem>? = null

            if (trackPosition > 0) {
                list = manager?.currentQueue?.subList(0, trackPosition)
            }
            return list
        }
        return null
    }

    /**
     * Closes the player and sets Controller_Contact.onScreen before the default back handling
     * runs.
     */
    override fun onBackPressed(): Boolean {
        manager?.closePlayer()
        Controller_Contact.onScreen = true
        return super.onBackPressed()
    }

    /**
     * Delete notifications leave the list as it is.
     */
    override fun OnMessageDelted() {
    }

    /**
     * Update failures are ignored, and the list keeps its last contents.
     */
    override fun onUpdateFailure() {

    }

}
