/*
 * Binds a media player control layout to the shared MediaTrackManager. extractViews finds the
 * buttons, loader, time labels and seek bar, and wires play, next and previous to the manager.
 * render stores the item, registers this object as the seek bar listener and the manager's
 * progress listener, then draws the controls. Manager progress callbacks move the seek bar as a
 * percentage of the track, update the mm:ss labels and mark the playing message as heard. User
 * drags on the seek bar are turned back into a track position.
 */
package ai.over.messages.ui.playermodal

import ai.over.messages.R
import ai.over.messages.managers.MediaTrackManager
import ai.over.messages.managers.UserDataManager
import ai.over.messages.managers.analytics.AnalyticsManager
import ai.over.messages.util.ClickUtils

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.nu.art.infra.android.core.Tools
import com.nu.art.infra.android.core.infraApi.ItemRenderer
import com.nu.art.infra.android.managers.preferences.PreferencesManager
import com.nu.art.infra.android.ui.widget.VerticalSeekBar

class RendererV1_Player protected constructor() : ItemRenderer<PlayerItem>(R.layout.custom_v1_player),
        SeekBar.OnSeekBarChangeListener, VerticalSeekBar.ProgressChangedListener {
    private var btnPlay: ImageView? = null
    private var btnNext: ImageView? = null
    private var btnPrevious: ImageView? = null
    private var durationStartTxt: TextView? = null
    private var durationEndTxt: TextView? = null
    private var loader: ProgressBar? = null
    internal lateinit var param: PlayerItem
    private var isPlaying: Boolean = false
    private var seekBar: SeekBar? = null
    /**
     * Last position passed to setTimeTexts, in the same units as the manager's track duration.
     */
    private var timeTexts: Int = 0
    val manager by lazy { getManager(MediaTrackManager::class.java) }
    /**
     * Stored flag, true until the first render that reads it, which gates the one-time first-play
     * analytics event.
     */
    private var mFirstTime = getManager(PreferencesManager::class.java).BooleanPreference("play_message", true)

    override fun extractViews(rootView: View) {
        btnPlay = rootView.findViewById(R.id.btn_playpause) as ImageView?
        loader = rootView.findViewById(R.id.loader) as ProgressBar?
        if (loader != null)
            // Tints the spinner gray by multiplying its drawable's colors.
            loader!!.indeterminateDrawable?.setColorFilter(getColor(R.color.gray3), PorterDuff.Mode.MULTIPLY)
        btnPrevious = rootView.findViewById(R.id.btn_previous) as ImageView?
        btnNext = rootView.findViewById(R.id.btn_next) as ImageView?
        durationStartTxt = rootView.findViewById(R.id.duration_start_txt) as TextView?
        durationEndTxt = rootView.findViewById(R.id.duration_end_txt) as TextView?
        seekBar = rootView.findViewById(R.id.seekbar) as SeekBar?
        btnPlay!!.setOnClickListener {
            // The button pauses both while playing and while still loading, and plays otherwise.
            if (manager.isMediaPlaying || manager.isLoading) {
                manager.pause()
            } else {
                manager.play()
            }
        }
        // Next and previous may be absent from the layout, so their listeners are attached only
        // when the view exists.
        if (btnNext != null) btnNext!!.setOnClickListener { manager.next() }
        if (btnPrevious != null) btnPrevious!!.setOnClickListener { manager.previous() }
    }

    override fun render(playerItem: PlayerItem) {
        param = playerItem
        // Listeners are set on every render, before renderUI draws the current state.
        seekBar!!.setOnSeekBarChangeListener(this)
        ClickUtils.fadeClick(btnPlay)
        manager.setProgressListener(this)
        renderUI()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    private fun stopLoader() {
        if (loader != null) {
            loader!!.visibility = View.GONE
            btnPlay!!.visibility = View.VISIBLE
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // isPlaying latches on the first seek bar callback, so the loader is hidden at most once
        // from here.
        if (!isPlaying) {
            isPlaying = true
            stopLoader()
        }
        if (fromUser) {
            // Progress is treated as a percentage of the track, so progress 25 on a duration of
            // 200000 gives 50000.
            val progressValue = (progress / 100f * manager.currentTrackDuration).toInt()
            // Drags while the track is loading are ignored and leave the labels unchanged.
            if (!manager.isLoading) {
                manager.moveToPosition(progressValue)
                setTimeTexts(progressValue)
            }
        }
    }

    private fun cancelLoadingAnim() {
        // Requires animatePlayButton to have run first, otherwise loadingAnimator is null; full
        // opacity is restored after the pulse stops.
        loadingAnimator!!.cancel()
        btnPlay!!.animate().alpha(1f).start()
    }

    private var loadingAnimator: ValueAnimator? = null

    private fun animatePlayButton() {
        loadingAnimator = ValueAnimator.ofFloat(0.2f, 1f)
        loadingAnimator!!.repeatMode = ValueAnimator.REVERSE
        loadingAnimator!!.interpolator = AccelerateDecelerateInterpolator()
        loadingAnimator!!.repeatCount = ValueAnimator.INFINITE
        loadingAnimator!!.duration = 500
        // The evaluator writes each interpolated value straight to the play button's alpha. This
        // makes it pulse between 0.2 and 1 every 500 ms, reversing until cancelled.
        val evalueator = object : FloatEvaluator() {
            override fun evaluate(fraction: Float, startValue: Number, endValue: Number): Float? {
                val ret = super.evaluate(fraction, startValue, endValue)
                btnPlay!!.alpha = ret!!

                return ret
            }
        }
        loadingAnimator!!.setEvaluator(evalueator)
        loadingAnimator!!.start()
    }

    /**
     * reseting the time text to 00:00
     */
    private fun resetDurationTexts() {
        durationStartTxt!!.text = "00:00"

    }

    /**
     * render the player controls state
     */
    private fun renderUI() {
        val firstTimePlay = mFirstTime.get()
        if (firstTimePlay) {
            // The flag is cleared before logging, so the event is sent once per stored preference,
            // not once per render.
            mFirstTime.set(false)
            getManager(AnalyticsManager::class.java).logEvent(AnalyticsManager.USER_FIRST_TIME_PLAY_MESSAGE)
        }

        if (manager.isMediaPlayingModeOn) {
            stopLoader()
        }
        //render play icon
        btnPlay!!.setImageResource(if (manager.isMediaPlaying)
            R.drawable.ic_pause
        else
            R.drawable.icv1_music__play)
        // render next button alpha
        if (manager.nextData == null) {
            // Dimmed to half opacity when there is no next track; the click listener stays
            // attached.
            if (btnNext != null) btnNext!!.alpha = 0.5f
        } else {
            if (btnNext != null) btnNext!!.alpha = 1f
        }
        //render previous button alpha
        if (manager.previousData == null) {
            if (btnPrevious != null) btnPrevious!!.alpha = 0.5f
        } else {
            if (btnPrevious != null) btnPrevious!!.alpha = 1f
        }
    }

    /**
     * sync the seek bar and time texts with the playback position
     */
    override fun onProgressChanged(location: Int, fromUser: Boolean) {
        if (fromUser) {
            // A user change here jumps the bar to its maximum and copies the total-duration text
            // into the elapsed label, skipping the position math below.
            if (seekBar != null)
                seekBar!!.progress = seekBar!!.max
            durationStartTxt!!.text = durationEndTxt?.text
            return
        }
        if (seekBar != null) {
            // Converts the position to a percentage, so location 30000 of 120000 gives progress
            // 25.
            seekBar!!.progress = (location.toFloat() / manager.currentTrackDuration * 100).toInt()
        }


        val maxDurationTxt = Tools.getDurationAsString("mm:ss", manager.currentTrackDuration)
        durationEndTxt?.text = maxDurationTxt

        // The elapsed label uses the manager's current seek position, not the location passed in.
        setTimeTexts(manager.currentSeekPosition.toInt())

        val messages = manager.currentMsgPlayingData

        if (messages != null) {
            if (!messages.isHeard!!) {
                // Once the location reaches 3, the message is flagged locally so later callbacks
                // skip it. The heard state is then saved through UserDataManager 100 ms later.
                if (location >= 3) {
                    messages.isHeard = true
                    postOnUI(100L) {
                        getManager(UserDataManager::class.java).updateHeardMsg(messages.id, true)
                    }
                }
            }
        }
    }

    internal fun setTimeTexts(timeTexts: Int) {
        this.timeTexts = timeTexts
        // Formats the position as mm:ss for the elapsed label.
        durationStartTxt!!.text = Tools.getDurationAsString("mm:ss", timeTexts)
    }
}
