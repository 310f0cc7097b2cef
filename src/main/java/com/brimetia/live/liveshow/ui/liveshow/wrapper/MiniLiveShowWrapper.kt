/*
 * Shows a draggable floating mini player for a live room. It plays the host stream and an optional
 * co-host stream in two TextureViews through the zegoAVKit held by the shared MiniLiveShow
 * singleton. Touches become drag deltas and a release snap through touchEvent, or a tap through
 * clickEvent. initTextureView, setConnectState and liveEnd switch which panes are visible and
 * resize the preview box. The sound toggle keeps the checkbox, the speaker and MiniLiveShow's
 * changeSpeaker in step.
 */
package com.brimetia.live.liveshow.ui.liveshow.wrapper

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShowSoundEnum
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout
import kotlin.math.abs

/**
 * 主播-进入直播间 - 小窗播放视屏
 */
class MiniLiveShowWrapper : FrameLayout {

    /**
     * Fired on release when the finger moved less than 2dp on both axes from where it went down;
     * touchEvent is not called for that release.
     */
    var clickEvent: (() -> Unit)? = null
    /**
     * While dragging, newX and newY are pixel deltas since the previous event and isUp is false;
     * on release, newX is an absolute target x (0 or screenWidth minus this view's width), newY is
     * null and isUp is true.
     */
    var touchEvent: ((newX: Int, newY: Int?, isUp: Boolean) -> Unit)? = null

    /**
     * Previous raw touch point, updated after each move so every delta covers only the last step.
     */
    private var lastX: Int = 0
    private var lastY: Int = 0
    /**
     * Raw point of ACTION_DOWN, kept for the whole gesture so the release can be checked for a
     * tap.
     */
    private var startX = 0
    private var startY = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.rawX.toInt()
                lastY = ev.rawY.toInt()
                startX = ev.rawX.toInt()
                startY = ev.rawY.toInt()
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                val rawX: Float = ev.rawX
                val rawY: Float = ev.rawY
                touchEvent?.invoke(
                    (rawX - lastX).toInt(),
                    (rawY - lastY).toInt(),
                    false
                )
                lastX = rawX.toInt()
                lastY = rawY.toInt()
            }
            MotionEvent.ACTION_UP -> {
                val endX: Float = ev.rawX
                val endY: Float = ev.rawY
                // 计算两次落点之间的距离 小于某个值时，认为是点击事件
                if (abs(endX - startX) < context.dpToPx(
                        2
                    )
                    && abs(endY - startY) < context.dpToPx(2)
                ) {
                    clickEvent?.invoke()
                    return false
                }
                // Snaps to the nearer screen edge based on the window's current x: with
                // screenWidth 1080 and width 300 the limit is 390, so x 500 goes to 780 and x 200
                // goes to 0.
                if (abs(MiniLiveShow.get().windowsLayoutParams.x) > (context.screenWidth() - width) / 2) {
                    touchEvent?.invoke(context.screenWidth() - width, null, true)
                } else {
                    touchEvent?.invoke(0, null, true)
                }
            }
            else -> return false
        }
        // MOVE and a non-tap UP report the event as consumed; DOWN, a tap UP and any other action
        // return false.
        return true
    }


    private fun initView() {
        // Every findViewById in this class relies on the ids this layout provides; the sound
        // checkbox starts checked.
        appInflate(R.layout.layout_liveshow_mini_wrapper, true)
        findViewById<RoundedFrameLayout>(R.id.previewImageBarBg).setCornerRadius(context.dpToPx(4))

        // 打开声音
        findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked = true
        // The checkbox flips first, and its new state then goes to both the speaker and
        // changeSpeaker so all three agree.
        findViewById<RelativeLayout>(R.id.miniLiveShowSoundLayout).onSingleClick {
            findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked =
                !findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked
            MiniLiveShow.get().zegoAVKit?.enableSpeaker(findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked)
            MiniLiveShow.get().changeSpeaker(
                MiniLiveShowSoundEnum.MINI_SOUND_CLICK, true,
                findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked
            )
        }
        // 关闭小窗
        findViewById<ImageView>(R.id.miniLiveShowClose).onSingleClick {
            // MiniLiveShow's needLiveRoom is reset to null only after the window has been closed.
            MiniLiveShow.get().closeMiniLiveShow("点击小窗关闭按钮")
            MiniLiveShow.get().needLiveRoom = null
        }
    }

    /**
     * Shows the closed notice and hides the sound control, but leaves the video panes as they are.
     */
    fun liveEnd() {
        findViewById<TextView>(R.id.miniLiveShowClosedText).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.miniLiveShowSoundLayout).visibility = View.GONE
    }

    fun initTextureView(streamId: String?) {
        if (streamId == null)
            return
        findViewById<TextView>(R.id.miniLiveShowClosedText).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.miniLiveShowSoundLayout).visibility = View.VISIBLE
        // The kit's ids are copied into a local list, and that copy drives the replay after
        // stopPlayAllStream.
        val streamIds = arrayListOf<String>()
        MiniLiveShow.get().zegoAVKit?.streamIds?.let { ids ->
            streamIds.addAll(ids)
        }
        // 先停止播放所有流
        MiniLiveShow.get().zegoAVKit?.stopPlayAllStream()
        Log.d("MiniLiveUtil", "initTextureView streamIds:${streamIds.size}    $streamIds   streamId:$streamId")
        // Every id that contains streamId as a substring is played into the host pane, which is
        // sized to the portrait 108x156dp box; several matches all start in the same view.
        streamIds.forEach { _streamId ->
            if (_streamId.contains(streamId)) {
                MiniLiveShow.get().zegoAVKit?.startPlayStream(
                    _streamId,
                    findViewById(R.id.miniLiveShowActor)
                )
                setViewSize(false)
                findViewById<TextureView>(R.id.miniLiveShowActor).visibility = View.VISIBLE

            }
        }
        // Every id containing streamId is dropped, so streamIds[0] is never one of them.
        streamIds.removeAll { it.contains(streamId) }
        // The first remaining id, if any, is treated as the co-host stream and shown in the
        // connect pane with the wider 156x116dp box.
        if (streamIds.size > 0) {
            MiniLiveShow.get().zegoAVKit?.startPlayStream(
                streamIds[0],
                findViewById(R.id.miniLiveShowConnect)
            )
            Log.d("MiniLiveUtil", "initTextureView streamIds[0]:${streamIds[0]}    $streamIds")
            setViewSize(true)
            findViewById<TextureView>(R.id.miniLiveShowConnect).visibility = View.VISIBLE

        }
        // Only the local copy is emptied; the kit's own list is untouched.
        streamIds.clear()

    }

    /**
     * 连麦开始 | 结束
     */
    fun setConnectState(streamId: String?, isConnectStart: Boolean = true) {
        // A null id does nothing. Otherwise a start shows the connect pane and plays the stream,
        // while an end hides the pane and stops only that stream; the box is then resized to
        // match.
        if (streamId == null)
            return
        if (isConnectStart) {
            findViewById<TextureView>(R.id.miniLiveShowConnect).visibility = View.VISIBLE
            MiniLiveShow.get().zegoAVKit?.startPlayStream(
                streamId,
                findViewById(R.id.miniLiveShowConnect)
            )
        } else {
            findViewById<TextureView>(R.id.miniLiveShowConnect).visibility = View.GONE
            MiniLiveShow.get().zegoAVKit?.stopPlayStream(streamId)
        }
        setViewSize(isConnectStart)
    }

    fun getSoundState(): Boolean {
        return findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked
    }

    /**
     * Sets the checkbox and the speaker, but unlike the toggle in initView it does not call
     * changeSpeaker.
     */
    fun setSoundState(state: Boolean) {
        findViewById<CheckBox>(R.id.miniLiveShowSound).isChecked = state
        MiniLiveShow.get().zegoAVKit?.enableSpeaker(state)
    }

    /**
     * Only writes the preview box's layout params: 156x116dp while a co-host stream is shown,
     * 108x156dp for the host alone.
     */
    private fun setViewSize(isConnect: Boolean = false) {
        if (isConnect) {
            findViewById<RoundedFrameLayout>(R.id.previewImageBarBg).layoutParams.width = context.dpToPx(156)
            findViewById<RoundedFrameLayout>(R.id.previewImageBarBg).layoutParams.height = context.dpToPx(116)
        } else {
            findViewById<RoundedFrameLayout>(R.id.previewImageBarBg).layoutParams.width = context.dpToPx(108)
            findViewById<RoundedFrameLayout>(R.id.previewImageBarBg).layoutParams.height = context.dpToPx(156)
        }
    }


}
