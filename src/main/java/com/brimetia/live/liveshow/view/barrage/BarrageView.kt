/*
 * Scrolls comment bubbles across this FrameLayout, from its right edge to one screen width past
 * the left, each on a randomly chosen row. addBarrage builds a LiveCommentLayout or reuses a
 * cached one, animates translationX for 6000 ms, and removes the bubble when the animation ends.
 * The cache and barrageIndex act as a ring of maxBarrageSize slots, and the ring grows by one
 * whenever the slot due for reuse is still animating. destroy drops all views and cached bubbles.
 */
package com.brimetia.live.liveshow.view.barrage

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.util.UiUtils
import com.brimetia.live.liveshow.view.widget.LiveCommentLayout

import quavarix.android.framework.extension.dpToPx

//显示弹幕评论的view
class BarrageView : FrameLayout {

    private val cache: ArrayList<LiveCommentLayout> = ArrayList()  //用于缓存评论
    private var lastBarrage: Int = 0

    /**
     * Only ever increased, by one each time a busy slot would otherwise be reused.
     */
    private var maxBarrageSize = 5      //初始最多显示五条评论
    private var barrageIndex: Int = 0

    var isForActor: Boolean = false//是否是主播

    private var linesCount: Int = 0//行数
    private var lineHeight: Int = 40//行高

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()

    }

    private fun init() {
        lineHeight = if (isForActor) {
            context.dpToPx(40)
        } else {
            context.dpToPx(60)
        }
    }

    fun addBarrage(tb: CommentModel) {
        showBarrage(tb)
    }

    private fun showBarrage(tb: CommentModel) {
        var liveCommentText: LiveCommentLayout? = null

        // At the ring's end the index wraps to 0 only if the first bubble has finished; otherwise
        // the ring grows and a new bubble is made.
        if (barrageIndex >= maxBarrageSize) {
            if (cache[0].isAnimation) {
//                增加评论
                maxBarrageSize++
            } else {
                barrageIndex = 0
            }
        }
        // With fewer cached bubbles than slots a new one is created, and it is appended to the
        // cache near the end of this method.
        if (cache.size < maxBarrageSize) {
            liveCommentText = LiveCommentLayout(context, isForActor)
        } else {
            // Example: with 5 slots full and this slot still moving, the index becomes 4 and the
            // size 6, the new bubble is cached as the sixth entry, and the next call checks index
            // 5.
            if (cache[barrageIndex].isAnimation) {
//                当前位置动画没有播完，让数量加1
                barrageIndex = maxBarrageSize - 1
                maxBarrageSize++
                liveCommentText = LiveCommentLayout(context, isForActor)
            } else {
                liveCommentText = cache[barrageIndex]
            }
        }
        liveCommentText.setMessageMaxLine(2)
        liveCommentText.commentModel = tb
        liveCommentText.setWholeLayoutClickEvent()
        // The bubble starts at the view's inner right edge.
        val startX = right - left - paddingLeft
        liveCommentText.setPadding(0, getRandomTopMargin(), 0, 0)


//        获取屏幕宽度
        val animator = ObjectAnimator.ofFloat(liveCommentText, "translationX",
                startX.toFloat(), -UiUtils.getScreenWidth(context).toFloat()).setDuration(6000)
        animator.interpolator = LinearInterpolator()
        // Marked busy before starting so the slot logic above skips it until onAnimationEnd clears
        // the flag.
        liveCommentText.isAnimation = true
        val finalLiveCommentText = liveCommentText
        animator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                animation?.cancel()
                finalLiveCommentText.isAnimation = false
                // Removing the bubble lets a later reuse pass the parent check below and be added
                // again.
                removeView(finalLiveCommentText)
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })

        animator.start()
        // A new bubble, or a reused one whose animation ended and was removed, has no parent and
        // is added here.
        if (liveCommentText.parent == null) {
            addView(liveCommentText)
        }

        if (cache.size < maxBarrageSize) {
            cache.add(liveCommentText)
        }
        barrageIndex++
    }

    private fun getRandomTopMargin(): Int {
        // Computed once from the first height that holds a line, e.g. height 300 with lineHeight
        // 60 gives 5 lines; a height below lineHeight (not laid out yet) puts the comment on the
        // top line and counts again next time.
        if (linesCount == 0) {
            linesCount = height / lineHeight
            if (linesCount <= 0) {
                return 0
            }
        }
        if (linesCount > 0) {
            // The draw repeats until the row differs from the previous one; with a single line the
            // same row is accepted.
            do {
                val nextIndex = (Math.random() * linesCount).toInt()
                if (lastBarrage != nextIndex || linesCount == 1) {
                    lastBarrage = nextIndex
                    break
                }
            } while (true)
        }
        // For example, height 300 and 5 lines give 60 px rows, so row 3 becomes a top padding of
        // 180.
        return lastBarrage * (height / linesCount)
    }


    /**
     * Clears views and cached bubbles; barrageIndex and maxBarrageSize keep their values.
     */
    fun destroy() {
        removeAllViews()
        cache.clear()
    }

}
