/*
 * Plays queued shake-prompt animations from downloaded WebP and sound resources and lets the
 * viewer shake the phone during a prompt. startPlayAnimation plays a message at once, or queues it
 * if another is already playing. A shake sends the message's itemId to the server. The reply may
 * add a comment through insertShakeComment and may play a result animation. Each animation posts a
 * delayed runnable that calls animationPlayedFinished, which uses isShacked and the image key to
 * decide whether the round is over before checkNextShakeAnimation resets state and starts the next
 * message.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.connector.LiveShowShakeMessage
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.data.live.model.LiveShowAnimationModel
import com.brimetia.live.liveshow.data.live.result.LiveShowShakeResult
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.listener.ShakeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.helper.webphelper.WebpAnimationHelper
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.AHImageView

class ShakeAnimationView : FrameLayout {
    /**
     * Messages that arrived during playback; checkNextShakeAnimation takes them in arrival order.
     */
    private val list = mutableListOf<LiveShowShakeMessage>()

    private val networkStore by lazy {
        NetworkStore()
    }

    private val shakeListener by lazy {
        ShakeListener(context)
    }

    /**
     * Set only when playAnimation receives a non-null animation and cleared in
     * checkNextShakeAnimation; while true, new messages are queued.
     */
    private var isPlayingShakeAnimation = false

    private var shakeable: Boolean = false

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Message of the current round; its animation key is the box key used by the finish checks.
     */
    private var shakingModel: LiveShowShakeMessage? = null

    private var isShacked = false

    var insertShakeComment: ((CommentModel) -> Unit)? = null

    /**
     * Pending finish callback posted on the image view, kept so it can be cancelled.
     */
    internal var runnable: Runnable? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(R.layout.layout_live_show_shake_animation_view, true)
    }

    fun setShakeable(shakeable: Boolean) {
        this.shakeable = shakeable
    }

    fun startPlayAnimation(liveShowShakeMessage: LiveShowShakeMessage) {
        if (isPlayingShakeAnimation) {
            list.add(liveShowShakeMessage)
        } else {
            // A message with no animation plays nothing and leaves the gate open, so the next
            // message plays at once instead of being queued.
            playAnimation(liveShowShakeMessage?.animation)
            shakingModel = liveShowShakeMessage
            if (shakeable){
                shakeListener.registerShakeListener()
                shakeListener.startShake = {
                    Log.d("startShakeListener","startShake")
                    handleUserShakeEvent()
                }
            }
        }
    }

    private fun playAnimation(animation: LiveShowAnimationModel?) {
        animation?.let {
            isPlayingShakeAnimation = true
            // Cancels the previous pending finish, so the box animation's timer cannot fire after
            // a result animation replaces it.
            clearImageViewAnimationRunnable()
            val imageUri = ResourceDownloader.resourceFile(it.presetLargeImageKey)?.path
            val url = "file://$imageUri"
            // Sound and the finish timer start in the helper's callback, whose time argument
            // becomes the postDelayed delay in milliseconds.
            findViewById<AHImageView>(R.id.animationAHImageView).controller = WebpAnimationHelper.getWebpController(url, false, false, { time ->
                startMediaPlay(it.soundKey)
                runnable = Runnable {
                    animationPlayedFinished(it.presetLargeImageKey)
                }
                findViewById<AHImageView>(R.id.animationAHImageView).postDelayed(runnable, time)
            })
        }
    }

    private fun startMediaPlay(soundKey: String?) {
        soundKey?.let {
            val mediaUri = ResourceDownloader.resourceFile(it)?.path
            val mediaUrl = "file://$mediaUri"
            if (mediaUrl.isEmpty()) return

            try {
                // One player is reused; reset returns it to the idle state that setDataSource
                // requires.
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                } else {
                    mediaPlayer?.reset()
                }
                mediaPlayer?.setDataSource(mediaUrl)
                // prepare is synchronous on the calling thread; a failure is only printed, and the
                // animation continues silently.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 摇一摇回调，触发后即注销监听，因此每个动画仅会执行一次
     */
    private fun handleUserShakeEvent() {
        // Marks the round as shaken when a request is made, so only a differently keyed result
        // animation can finish it.
        isShacked = shakingModel?.itemId != null
        /**
         * 进入此函数退出摇一摇，直至动画播放完毕，进入下一动画，重新开始摇一摇
         */
        shakeListener.unregisterShakeListener()
        shakingModel?.let { model ->
            model.itemId?.let {
                // Starts the next queued message and returns false, so the error still reaches
                // ResultErrorHandler.
                val onError: (Throwable) -> Boolean = {
                    checkNextShakeAnimation()
                    false
                }
                val watcher = context as? ApiRequestDisposedWatcher
                val disposable = networkStore.liveShowService
                        .liveShowShake(it)
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<LiveShowShakeResult> { result ->
                            result.comment?.let { comment ->
                                insertShakeComment?.invoke(comment)
                            }
                            // A result animation keeps the round open until its own timer fires.
                            if (result.animation != null) {
                                playAnimation(result.animation)
                            } else {
                                checkNextShakeAnimation()
                            }
                        }, Consumer<Throwable> { e ->
                            if (onError(e)) return@Consumer
                            ResultErrorHandler.handle(e, watcher?.startRequestContext)
                        })
                // The subscription is tracked only when the host context is an
                // ApiRequestDisposedWatcher.
                watcher?.addDisposable(disposable)
            }
        }
    }

    private fun checkNextShakeAnimation() {
        isPlayingShakeAnimation = false
        isShacked = false
        clearImageViewAnimationRunnable()
        // Only the first queued message starts; the rest wait until it finishes.
        list.firstOrNull()?.let {
            list.remove(it)
            startPlayAnimation(it)
        }
    }

    private fun clearImageViewAnimationRunnable() {
        runnable?.let {
            findViewById<AHImageView>(R.id.animationAHImageView).removeCallbacks(it)
        }
        runnable = null
        findViewById<AHImageView>(R.id.animationAHImageView).controller = null
    }

    private fun shakeResultAnimationFinished(animationKey: String?): Boolean {
        // Example: box key A, the user shook, and result key B finishes, so isShacked is true and
        // B differs from A, and the round ends; key A gives false here.
        return isShacked && animationKey != shakingModel?.animation?.presetLargeImageKey
    }

    private fun shakeBoxAnimationFinished(animationKey: String?): Boolean {
        // Example: box key A finishes with no shake request, so this is true and the round ends.
        return !isShacked && animationKey == shakingModel?.animation?.presetLargeImageKey
    }

    /**
     * 防止播放过程中出现回调，仅处理shakingModel的问题
     */
    internal fun animationPlayedFinished(animationKey: String?) {
        // After the box animation ends unshaken, a later shake is no longer heard.
        shakeListener.unregisterShakeListener()
        // Released on every call, even one that does not end the round, so startMediaPlay builds a
        // new player next time.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        if (shakeResultAnimationFinished(animationKey) || shakeBoxAnimationFinished(animationKey)) {
            checkNextShakeAnimation()
        }
    }
}
