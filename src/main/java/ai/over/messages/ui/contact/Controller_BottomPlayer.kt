/*
 * Shows a compact player bar for the current track of MediaTrackManager, which is resolved lazily
 * on first use. Tapping the bar opens a generic modal in the foreground layer, and the play button
 * toggles between play and pause. onCreate draws the bar once and then registers the controller
 * for progress updates, which are turned into seek bar percentages. renderUI redraws the name,
 * title, icon and play state whenever onUpdateUI is called.
 */
package ai.over.messages.ui.contact

import ai.over.messages.R
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.ui.playermodal.ControllerV1_GenericModal

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.nu.art.infra.android.core.infraApi.BaseActivity
import com.nu.art.infra.android.core.infraApi.Controller
import com.nu.art.infra.android.core.interfaces.UpdateUIListener
import com.nu.art.infra.android.ui.animations.AnimationV1_SlideFromBottom
import com.nu.art.infra.android.ui.widget.VerticalSeekBar

class Controller_BottomPlayer: Controller(R.layout.controller_bottom_player), UpdateUIListener,VerticalSeekBar.ProgressChangedListener {
    private var playBtn: ImageView? = null
    private var nameTxt: TextView? = null
    private var seekBar: SeekBar? = null
    private var dateTxt: TextView? = null
    private var img: ImageView? = null
    private var container: LinearLayout? = null

    override fun extractViews(rootView: View?) {
        playBtn = rootView?.findViewById(R.id.play_btn)
        nameTxt = rootView?.findViewById(R.id.name_txt)
        seekBar = rootView?.findViewById(R.id.seek_bar)
        dateTxt = rootView?.findViewById(R.id.date_txt)
        img = rootView?.findViewById(R.id.img)
        container = rootView?.findViewById(R.id.ly_container)

        // The modal goes into the ForegroundContent layer with a slide-from-bottom transition.
        container!!.setOnClickListener {
            addContentController(BaseActivity.ControllerLayer(R.id.ForegroundContent, ControllerV1_GenericModal::class.java).setKeepBackground(true).addTransition(AnimationV1_SlideFromBottom()))
        }
    }

    override fun onCreate() {
        super.onCreate()
        playBtn?.setOnClickListener {
            // The tap chooses its action from the playback state at that moment rather than from
            // the icon currently shown.
            if (!manager.isMediaPlaying())
               manager.play()
            else
                manager.pause()
        }

        // The bar is drawn before the listener is registered, so progress callbacks arrive after
        // the initial render.
        renderUI()
        manager.setProgressListener(this)
    }

    override fun onProgressChanged(location: Int, fromUser: Boolean) {
        if (seekBar != null) {
            val currentTrackDuration: Int = this.getManager(MediaTrackManager::class.java).currentTrackDuration
            // Float division avoids integer truncation, so location 15000 of duration 60000 gives
            // 25.0 and progress 25. With a zero duration, Float.toInt turns NaN into 0 and
            // Infinity into Int.MAX_VALUE.
            val percent: Float = location.toFloat() / currentTrackDuration * 100
            seekBar!!.progress = percent.toInt()
        }
    }

    private fun renderUI() {
        // Without a current track the method returns and the views keep whatever they showed
        // before.
        val currentTrack = this.manager.currentTrack ?: return
        if (nameTxt != null)
            nameTxt!!.text = currentTrack.description?.subtitle
        if (dateTxt != null)
            dateTxt!!.text = currentTrack.description?.title
        // The image is only replaced when an icon URI exists, and the placeholder shows while
        // Glide loads it.
        if (currentTrack.description.iconUri != null) {
            img!!.clearColorFilter()
            Glide.with(rootView).load(currentTrack.description.iconUri)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_default_contact))
                    .into(img!!)
        }
        if (this.manager.isMediaPlaying())
            playBtn?.setImageResource(R.drawable.ic_pause)
        else
            playBtn?.setImageResource(R.drawable.icv1_music__play)
    }

    // access the MediaTrackManager manager
    val manager: MediaTrackManager by lazy { this.getManager(MediaTrackManager::class.java) }

    /**
     * Each update redraws the whole bar from the manager's current state.
     */
    override fun onUpdateUI() {
        renderUI()
    }

    /**
     * Failures are ignored and the bar keeps its last rendered state.
     */
    override fun onUpdateFailure() {
    }

}
