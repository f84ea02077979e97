/*
 * Runs the full-screen player modal for the message track that MediaTrackManager is currently
 * playing. The view holds a single-column list with a player row and, when the track has a
 * description, a transcription row, plus top and bottom bars that rendererUi fills from the
 * manager's current track, current message data and next track. onCreate wires the adapter and
 * resolver, then renders, and it expects extractViews to have run first because it dereferences
 * recyclerView with !!. onUpdateUI and OnMessageDelted re-render after the manager's state
 * changes. Bottom-bar buttons pass share, favorite and delete to the manager's handleBtnClick, and
 * delete asks for confirmation first.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.PlayUnheardListener
import ai.over.messages.R
import ai.over.messages.managers.CallLogsManager
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.MessagesDeleteListener
import ai.over.messages.managers.MessagesState
import ai.over.messages.managers.OnBoardingManager
import ai.over.messages.managers.contacts.ContactsManager
import ai.over.messages.network.entities.Messages
import ai.over.messages.ui.ControllerV1_GenericDialog
import ai.over.messages.ui.calllog.PlayerType
import ai.over.messages.ui.contact.BottomPlayerListener
import ai.over.messages.ui.contact.Controller_Contact

import android.support.v4.media.MediaMetadataCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter
import com.nu.art.infra.android.core.interfaces.UpdateUIListener
import com.nu.art.infra.android.interfaces.Processor
import com.nu.art.infra.android.interfaces.Resolver
import com.nu.art.infra.android.ui.ArrayDataModel
import com.nu.art.infra.android.ui.widget.VerticalSeekBar

import org.jetbrains.anko.find

class ControllerV1_GenericModal protected constructor() : Controller(R.layout.controller_v1__generic_modal), UpdateUIListener, MessagesDeleteListener {

    /**
     * Assigned in onCreate; every manager?. call before that does nothing.
     */
    private var manager: MediaTrackManager? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: GenericRecyclerAdapter<Any>? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the manager's progress listener as it was at creation, so onDestroy can give it back
     * to the manager.
     */
    private var listener: VerticalSeekBar.ProgressChangedListener? = null
    private var mTitle: TextView? = null
    private var trackName: TextView? = null
    private var trackTitle: TextView? = null
    private var name: TextView? = null
    private var date: TextView? = null
    private var img: ImageView? = null
    private var imgTxt: TextView? = null
    private var nextTitle: TextView? = null
    private var nextNameTitle: TextView? = null
    private var bottomBar: FrameLayout? = null
    private var topBar : FrameLayout? = null
    private var titleContainer : LinearLayout? = null
    private var flPlayer: FrameLayout? = null
    private var imgPlayer: ImageView? = null
    private var flShare : FrameLayout? = null
    private var flDelete : FrameLayout? = null
    private var imgShowPlaylist: ImageView? = null
    private var backBtn : FrameLayout? = null
    private var imgFavorite : ImageView? = null
    private var flFavorite : FrameLayout? = null




    /**
     * Pairs a nullable message with an intent string.
     */
    class GenericModalObj(internal var messagesItem: Messages?, internal var intent: String)

    /**
     * Rebuilds the list contents from the manager's current track on each resolve, and serves as
     * the adapter's click listener with an empty handler.
     */
    inner class GenericModelResolver : Resolver<ArrayDataModel<Any>>, GenericRecyclerAdapter.OnRecyclerItemClickListener {
        private val dataModel = ArrayDataModel<Any>(RendererV1_TranscriptionItem.TranscriptionItem::class.java, PlayerItem::class.java)
        override fun resolve(): ArrayDataModel<Any> {
            // Clearing first stops rows from piling up on each invalidateDataModel call from
            // onCreate and onUpdateUI.
            dataModel.clear()
            dataModel.add(PlayerItem())
            // The second entry is a transcription item built from the track bundle's display
            // description when that key is present; otherwise null is passed to add.
            dataModel.add(if (manager?.getCurrentTrack()?.bundle?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION) != null) RendererV1_TranscriptionItem.TranscriptionItem(manager?.getCurrentTrack()?.bundle!!.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)) else null)
            return dataModel
        }

        override fun onItemClicked(adapter: RecyclerView.Adapter<*>, v: View, position: Int) {

        }

    }



    override fun extractViews(rootView: View) {
        recyclerView = rootView.find(R.id.recycler_view)

        topBar = rootView.find(R.id.top_bar)
        bottomBar = rootView.find(R.id.bottom_bar)
        nextTitle = bottomBar?.find(R.id.tv_next_title)
        nextNameTitle = bottomBar?.find(R.id.tv_next_name_title)
        nextNameTitle = bottomBar?.find(R.id.tv_next_name_title)
        titleContainer = bottomBar?.find(R.id.title_container)

        flPlayer = bottomBar?.find(R.id.fl_play)
        imgPlayer = bottomBar?.find(R.id.img_player)

        flShare = bottomBar?.find(R.id.fl_share)

        imgFavorite = bottomBar?.find(R.id.img_favorite)
        flFavorite = bottomBar?.find(R.id.fl_favorite)
        flDelete = bottomBar?.find(R.id.fl_delete)

        backBtn = topBar?.find(R.id.fl_back)

        imgShowPlaylist = topBar?.find(R.id.img_right)
        // The top bar's right icon is set here to a list icon, and its click handler below uses it
        // to switch the player to list display.
        imgShowPlaylist?.setImageDrawable(getDrawable(R.drawable.icv_list))
        trackTitle = topBar?.find(R.id.tv_track)
        trackTitle?.setVisibility(View.VISIBLE)
        trackName = topBar?.find(R.id.tv_name_title)

        name = rootView.find(R.id.tv_name)
        date = rootView.find(R.id.tv_date)
        img = rootView.find(R.id.item_image)
        imgTxt = rootView.find(R.id.item_image_text)
        imgShowPlaylist?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Asks PlayUnheardListener receivers to change to the List player type instead of
                // calling a player method directly.
                dispatchEvent("change_player_display", PlayUnheardListener::class.java, Processor<PlayUnheardListener> {
                    listener -> listener.ChangeDispaly(PlayerType.List.type)
                })
            }
        })
        backBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clears the static keepPlayerAlive flag before the activity handles back.
                MediaTrackManager.keepPlayerAlive = false
                activity.onBackPressed()
            }
        })
        flDelete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Delete opens a confirmation dialog with id DELETE_MESSAGE_DIALOG; only its
                // DELETE button reaches the manager, and CANCEL just dismisses it.
                dispatchEvent(ControllerV1_GenericDialog.ShowGenericMessage::class.java, Processor<ControllerV1_GenericDialog.ShowGenericMessage> { message ->
                    message.showDialog(ControllerV1_GenericDialog.DialogModelObject()
                            .setDialogId(DELETE_MESSAGE_DIALOG)
                            .setTitle(getString(R.string.delete_message_dialog))
                            .setNegative("CANCEL")
                            .setPositive("DELETE", object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    manager?.handleBtnClick(Buttons.Delete)
                                }
                            }))
                })
            }
        })
        flShare?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                manager?.handleBtnClick(Buttons.Share)
            }
        })

        flFavorite?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                manager?.handleBtnClick(Buttons.Favorite)

            }
        })

        // Advances the queue to the next track; rendererUi disables this frame when there is no
        // next track.
        flPlayer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                manager?.next()

            }
        })

    }

    override fun onCreate() {
        super.onCreate()
        // The status bar is tinted white while this modal is shown.
        getManager(OnBoardingManager::class.java).changeStatusBarColor(getColor(R.color.white), activity)
        manager = getManager(MediaTrackManager::class.java)
        adapter = GenericRecyclerAdapter<Any>(RendererV1_TranscriptionItem::class.java, RendererV1_Player::class.java)
        // A GridLayoutManager with a span count of 1 lays rows out as a vertical single-column
        // list.
        layoutManager = GridLayoutManager(getApplication(), 1, GridLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(layoutManager)
        val resolver = GenericModelResolver()
        // The same resolver instance supplies the data model and receives item clicks.
        adapter!!.setDataModelResolver(resolver)
        adapter!!.setItemClickedListener(resolver)
        adapter!!.setAnimateChanges(true)
        recyclerView!!.setAdapter(adapter)
        // Builds the initial rows before the header is rendered.
        adapter!!.invalidateDataModel()
        rendererUi()
        // Captured after setup so onDestroy can restore this listener through setProgressListener.
        listener = manager?.listener
    }

    override fun onBackPressed(): Boolean {
        // Closes the player and marks the contact screen as on screen before the default back
        // handling runs.
        manager?.closePlayer()
        Controller_Contact.onScreen = true
        return super.onBackPressed()
    }

    fun rendererUi() {
        val index = manager?.getCurrentTrackIndex()
        // Nothing is rendered until the manager has both a current index and current message data.
        if (index == null ||  manager?.currentMsgPlayingData == null)  return
        // The index is zero-based, so index 0 in a queue of 3 shows " 1 of 3", with a leading
        // space.
        trackTitle!!.text = " " + (index + 1) + " of " + manager?.currentQueue?.size
        val contact = getManager(ContactsManager::class.java).getContact(manager?.currentMsgPlayingData!!.from)
        // In every branch the name shows the current track's description subtitle.
        if (contact == null && !manager?.currentMsgPlayingData!!.from?.contains("+")!!) {
            val subtitle = manager?.currentTrack!!.description.subtitle
            if (!subtitle.toString().equals("Omega", true))
                name!!.text = subtitle
            else
                name!!.text = subtitle
        }
        else
            name!!.text = manager?.currentTrack!!.description.subtitle
        // The heard flag picks the top-bar title and the wording of the next-up text below.
        val isHeard = manager!!.currentMsgPlayingData!!.isHeard as Boolean
        val nextData = manager?.nextData
        // Unheard messages get the unheard title. A heard message with no contact and an empty
        // name gets the unknown-caller title. Otherwise the title is built from the name, so a
        // name of "Sam" gives "Sam's Messages".
        if (!isHeard){
            trackName!!.text = getString(R.string.Text_UnheardMessages)
        } else if (contact == null && name!!.text.toString().isEmpty()) {
            trackName!!.text = getString(R.string.Unknown_Caller)
        } else {
            trackName!!.text = name!!.text.toString() + "'s Messages"
        }
        // With no next track the bar says "No Messages", shows the player-off icon and disables
        // the play frame so next() cannot be triggered.
        if (nextData == null) {
            nextTitle?.setText(if (isHeard) "Up Next" else "Next up in")
            nextNameTitle?.setText("No Messages")
            imgPlayer?.setImageDrawable(getDrawable(R.drawable.icv_player_off))
            flPlayer?.setEnabled(false)

        } else {
            nextTitle?.setText(if (isHeard) "Up Next" else "Next up in")
            // Heard playback shows the next track's subtitle; unheard playback shows the current
            // name's messages label instead.
            nextNameTitle?.setText(if (isHeard) {
                nextData!!.description?.subtitle
            } else {
                name!!.text.toString() + "'s Messages"
            })

            imgPlayer?.setImageDrawable(getDrawable(R.drawable.icv1_music__play))
            flPlayer?.setEnabled(true)

        }

        // The date text is read straight from the track bundle's METADATA_KEY_DATE string.
        date!!.text = manager?.currentTrack!!.bundle.getString(MediaMetadataCompat.METADATA_KEY_DATE)

        // With an icon URI the avatar's color filter is cleared, the initials text is hidden and
        // the URI is loaded circle-cropped; without one the default contact drawable is loaded the
        // same way.
        if (manager!!.currentTrack.description.iconUri != null) {
            img!!.clearColorFilter()
            imgTxt?.setVisibility(View.GONE)
            Glide.with(rootView!!)
                    .load(if (manager?.currentTrack != null && manager?.currentTrack?.description != null) manager?.currentTrack!!.description.iconUri else null)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img!!)


        } else {

            Glide.with(rootView!!)
                    .load(R.drawable.ic_default_contact)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img!!)

        }

        // The message state string is parsed to an Int, and CallLogsManager maps it to a
        // MessagesState; only Favorite shows the filled heart.
        var favoriteState = getManager(CallLogsManager::class.java).getMessageState(manager!!.currentMsgPlayingData!!.state!!.toInt())
        imgFavorite?.setImageDrawable(getDrawable(if(favoriteState == MessagesState.Favorite) R.drawable.icv_favorite_full else R.drawable.ic_favorite))

    }



    /**
     * Re-renders the header and rebuilds the list; the adapter null check covers calls that arrive
     * before onCreate has created it.
     */
    override fun onUpdateUI() {
        logInfo("onUpdateUI_ControllerV1_GenericModal")
        rendererUi()
        if (adapter != null)
            adapter!!.invalidateDataModel()

    }

    override fun onUpdateFailure() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the captured listener back to the manager when this controller is destroyed.
        getManager(MediaTrackManager::class.java).setProgressListener(this.listener)
    }

    override fun OnMessageDelted() {
        // When the queue is empty or the manager is in replay, the player is closed,
        // BottomPlayerListener receivers are told, and the activity goes back. Otherwise the
        // header is redrawn for whatever track is now current.
        if(manager!!.currentQueue.size == 0 || manager?.isReplay()!!){
            manager?.closePlayer()
            dispatchEvent("Close Player", BottomPlayerListener::class.java,
                    Processor {
                        listener -> listener.OnClosePlayer() })
            activity.onBackPressed()

            return

        }
        rendererUi()

    }

    /**
     * Dialog id given to the delete confirmation in extractViews.
     */
    val DELETE_MESSAGE_DIALOG : Int = 203

}
