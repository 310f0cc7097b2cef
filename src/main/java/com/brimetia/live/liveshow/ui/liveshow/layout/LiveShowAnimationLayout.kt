/*
 * Queues gift animations and plays them one at a time in an inflated layout, as an APNG, an
 * animated WebP or a particle animator, each with an optional sound. initAnimation must get a
 * non-null activity before anything is queued, because every timer tick reads the lateinit
 * animators. insertBigGiftAnimation adds a model and starts a polling timer. On each tick the
 * timer checks whether an APNG, a WebP or a particle animator is still running, and if none is, it
 * takes the head of the queue and dispatches it by key. Image paths come from a map chosen by
 * screen ratio, or else from downloaded files, and sound goes through one shared MediaPlayer.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import com.brimetia.live.liveshow.data.live.model.LiveShowAnimationModel
import com.brimetia.live.liveshow.view.animator.GoldCoinAnimator
import com.brimetia.live.liveshow.view.animator.HeartRainAnimator
import com.github.sahasbhop.apngview.ApngDrawable
import com.github.sahasbhop.apngview.ApngImageLoader
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.helper.webphelper.WebpAnimationHelper
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.util.CountDownTimerUtils
import quavarix.android.framework.view.AHImageView

class LiveShowAnimationLayout : RelativeLayout {

    private lateinit var goldCoinAnimator: GoldCoinAnimator
    private lateinit var heartAnimator: HeartRainAnimator
    private lateinit var containerActivity: Activity
    /**
     * Pending gifts, with the next one at index 0. Entries are typed Any and cast when read, so an
     * entry that is not a LiveShowAnimationModel yields a null key and is dropped on the next
     * tick.
     */
    private val cBigGiftList = mutableListOf<Any>()
    /**
     * True while the polling timer should keep running, so that showAnimation never starts a
     * second timer.
     */
    private var isPlayingAnimation = false
    private var countDownTimer: CountDownTimerUtils = CountDownTimerUtils()
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set while a WebP plays, which holds back new dequeues and the background reset until
     * animationPlayedFinished clears it.
     */
    private var isWebpPlaying = false
    /**
     * Delayed callback that ends the current WebP, kept so that a newly started WebP can remove it
     * before it posts its own.
     */
    internal var runnable: Runnable? = null
    internal val transitionWebpKey = "TransitionWebpKey"

    /**
     * Keys in this list go to startParticleAnimation instead of the image view.
     */
    private val particleAnimation: List<String> by lazy {
        arrayListOf("HeartsRainLarge")
    }
    /**
     * Computed once, on first use, from height divided by width. A 1080x1920 screen gives
     * 1920/1080 = 1.7777778f and gets the 16to9 set, while 1080x1800 gives about 1.667 and falls
     * to the 15to9 set.
     */
    private val apngMap: Map<String, String> by lazy {
        logLazy { "live apng screen scale:0-----${screenScale()}" }
        // 16:9 screens get their own set of assets
        if (screenScale() == 1.7777778f) {
            logLazy { "live apng screen scale:1-----" }
            mutableMapOf<String, String>(
                "TakeMeFlyLarge" to "assets://apng/16to9_take_me_fly.png",
                "BagCanHealLarge" to "assets://apng/16to9_package.png",
                "PokemonLarge" to "assets://apng/16to9_pokeman.png",
                "bitchAngelLarge" to "assets://apng/16to9_angel.png",
                "kissLarge" to "assets://apng/16to9_kiss.png",
                "ShangTianLarge" to "assets://apng/16to9_ShangTian.png",
                "SheQianLarge" to "assets://apng/16to9_SheQian.png",
                "CrystalRainLarge" to "assets://apng/16to9_diamond.png",
                transitionWebpKey to "assets://webp/transition.webp")
        } else {
            logLazy { "live apng screen scale:2-----" }
            mutableMapOf<String, String>(
                "BagCanHealLarge" to "assets://apng/15to9_package.png",
                "TakeMeFlyLarge" to "assets://apng/15to9_take_me_fly.png",
                "PokemonLarge" to "assets://apng/15to9_pokeman.png",
                "bitchAngelLarge" to "assets://apng/15to9_angel.png",
                "kissLarge" to "assets://apng/15to9_kiss.png",
                "ShangTianLarge" to "assets://apng/15to9_ShangTian.png",
                "SheQianLarge" to "assets://apng/15to9_SheQian.png",
                "CrystalRainLarge" to "assets://apng/15to9_diamond.png",
                transitionWebpKey to "assets://webp/transition.webp")
        }

    }

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_live_animation, true)
    }

    /**
     * A null activity leaves both animators uninitialised, so this must get a real activity before
     * any gift is inserted.
     */
    fun initAnimation(activity: Activity?) {
        activity?.let {
            containerActivity = it
            val cloudView = findViewById<View>(R.id.cloudView)
            goldCoinAnimator = GoldCoinAnimator(containerActivity, cloudView)
            val bottomView = findViewById<View>(R.id.bottomView)
            heartAnimator = HeartRainAnimator(containerActivity, bottomView, 3000, 10000)
        }
    }

    /**
     * intoHead makes the gift play next. For example, with [A, B] queued, inserting X at the head
     * gives [X, A, B], and otherwise it gives [A, B, X].
     */
    fun insertBigGiftAnimation(intoHead: Boolean, animation: LiveShowAnimationModel) {
        val index = if (intoHead) 0 else cBigGiftList.size
        cBigGiftList.add(index, animation)
        showAnimation()
    }

    private fun showAnimation() {
        if (isPlayingAnimation || cBigGiftList.isEmpty()) return
        isPlayingAnimation = true
        // Polls the queue every tick and starts the next animation once nothing is playing
        countDownTimer.startCountDown(Int.MAX_VALUE, 2, {}, onTick@{
            if (!isPlayingAnimation) {
                countDownTimer.cancel()
                return@onTick
            }
            var soundKey: String? = null
            var imageKey: String? = null
            if (!cBigGiftList.isEmpty()) {
                // The head is only peeked here, so it stays queued while another animation is
                // still playing.
                val animation = cBigGiftList[0] as? LiveShowAnimationModel
                soundKey = animation?.soundKey
                imageKey = animation?.presetLargeImageKey
                // A head with no image key is discarded at once, even if it carries a sound.
                if (imageKey.isNullOrEmpty()) {
                    cBigGiftList.removeAt(0)
                }
            }
            val animatable = ApngDrawable.getFromView(findViewById<AHImageView>(R.id.apngImageView))

            // A new gift starts only when no APNG is running, no particle animator is active and
            // no WebP is playing.
            if ((animatable == null || !animatable.isRunning) && !particleAnimationRunning()) {
                if (!imageKey.isNullOrEmpty() && !isWebpPlaying) {
                    // Removes the head that was peeked above, now that it is about to play.
                    if (cBigGiftList.isNotEmpty()) cBigGiftList.removeAt(0)
                    startMediaPlay(soundKey)
                    if (particleAnimation.contains(imageKey)) {
                        startParticleAnimation(imageKey!!)
                    } else {
                        // Keys ending in "webp" take the WebP path, and every other key is loaded
                        // as an APNG.
                        if (imageKey!!.endsWith("webp")) {
                            startPlayWebp(imageKey!!)
                        } else {
                            startPlayAPNG(imageKey!!)
                        }
                    }
                }
            }
            // Clears the view background once neither an APNG nor a WebP is showing.
            if ((animatable == null || !animatable.isRunning) && !isWebpPlaying) {
                findViewById<AHImageView>(R.id.apngImageView).setBackgroundColor(0x00000000)
            }
        })
    }

    /**
     * Plays the fixed transition key, which maps to the same asset in both screen-ratio sets.
     */
    fun startPlatTransitionWebp() {
        startPlayWebp(transitionWebpKey)
    }

    /**
     * Empties the queue, then stops the timer and sound, then clears the WebP controller and flag,
     * so the next insert starts fresh.
     */
    fun clearAnimationList() {
        cBigGiftList.clear()
        stopBigGiftAnimation()
        animationPlayedFinished()
    }

    private fun startPlayWebp(animationKey: String) {
        isWebpPlaying = true
        // Drops the previous WebP's pending finish so that it cannot end this new animation early.
        if (runnable != null) findViewById<AHImageView>(R.id.apngImageView).removeCallbacks(runnable)
        runnable = null
        findViewById<AHImageView>(R.id.apngImageView).controller = null
        // The bundled asset map is checked first, and if the key has no entry, a downloaded file
        // of that name is used instead.
        var imageUrl = apngMap[animationKey]
        if(imageUrl.isNullOrEmpty()){
            ResourceDownloader.resourceFile(animationKey)?.let {
                imageUrl ="file://${it.path}"
            }
        }
        // Once the animation is ready, its finish is posted after its duration. On failure it
        // finishes at once, so isWebpPlaying does not stay set and block the queue.
        findViewById<AHImageView>(R.id.apngImageView).controller = WebpAnimationHelper.instance.getWebpController(imageUrl, autoPlay = false, keepLoopCount = false, onAnimationReady = { duration ->
            runnable = Runnable {
                animationPlayedFinished()
            }
            findViewById<AHImageView>(R.id.apngImageView).postDelayed(runnable, duration)
        }, onFailure = {
            animationPlayedFinished()
        })

    }

    /**
     * Detaches the WebP, releases any sound and clears the WebP flag so the next tick may dequeue.
     */
    internal fun animationPlayedFinished() {
        findViewById<AHImageView>(R.id.apngImageView).controller = null
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        isWebpPlaying = false
    }

    /**
     * Clearing the flag lets the next insert start a new timer. This method does not reset
     * isWebpPlaying.
     */
    fun stopBigGiftAnimation() {
        countDownTimer.cancel()
        isPlayingAnimation = false
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun startMediaPlay(soundKey: String?) {
        if (soundKey.isNullOrEmpty()) return
        val file = ResourceDownloader.resourceFile(soundKey)
        val filePath = "file://${file?.path}"
        try {
            mediaPlayer = if (mediaPlayer == null) MediaPlayer() else {
                mediaPlayer?.reset()
                mediaPlayer
            }
            mediaPlayer?.setDataSource(filePath)
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A particle gift counts as running while either animator reports start as true.
     */
    private fun particleAnimationRunning() = goldCoinAnimator.start || heartAnimator.start

    /**
     * If neither the map nor the downloader has the key, nothing is displayed, and the next tick
     * finds no running drawable and moves on.
     */
    private fun startPlayAPNG(animationKey: String) {
        val imageUrl = apngMap[animationKey]
        if (imageUrl.isNullOrEmpty()){
            ResourceDownloader.resourceFile(animationKey)?.let {
                val filePath = "file://${it.path}"
                ApngImageLoader.getInstance().displayApng(filePath, findViewById<AHImageView>(R.id.apngImageView), ApngImageLoader.ApngConfig(1, true, false))
            }
        } else{
            ApngImageLoader.getInstance().displayApng(imageUrl, findViewById<AHImageView>(R.id.apngImageView), ApngImageLoader.ApngConfig(1, true, false))
        }
    }

    private fun startParticleAnimation(animationKey: String) {
        when (animationKey) {
            "HeartsRainLarge" -> heartAnimator.start()
            "ZuanShiYuLarge" -> goldCoinAnimator.start()
        }
    }

    /**
     * Stops the current APNG before hiding it. INVISIBLE keeps the view's space in the layout.
     */
    fun apngImageSwitch(isShow: Boolean) {
        ApngDrawable.getFromView(findViewById<AHImageView>(R.id.apngImageView))?.stop()
        findViewById<AHImageView>(R.id.apngImageView).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        findViewById<AHImageView>(R.id.apngImageView).setBackgroundColor(0x00000000)
    }

    /**
     * Height is divided by width, so a portrait screen gives a value above 1.
     */
    internal fun screenScale(): Float {
        return screenHeight(context) / screenWidth(context).toFloat()
    }
}
