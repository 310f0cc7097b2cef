/*
 * Shows one entry notice at a time, sliding it in and then fading it out. showMessage fills the
 * name, rank icon and text, picks a background and starts leftInAnimation. When the slide ends,
 * alphaAnimation fades the view out after a delay chosen by the before-repeat callback. When the
 * fade ends, the view hides and feeds the after-repeat callback's model back into showMessage, so
 * the chain stops once that callback returns null. Both callbacks are lateinit and must be set
 * through the add functions before the first slide-in ends.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import com.brimetia.live.liveshow.data.live.model.LiveUserEntryModel

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.view.UserRankView

class SystemMessageAnimationLayout : FrameLayout {
    private val leftInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.view_left_in)
    /**
     * Fades from fully opaque to transparent over SHOW_ANIMATION_TIME; its start offset is set
     * again for every message.
     */
    private val alphaAnimation: AlphaAnimation = AlphaAnimation(1f, 0f)

    /**
     * Times in milliseconds: the fade length, the short pause used when the before-repeat callback
     * returns true, and the long pause used otherwise.
     */
    private val SHOW_ANIMATION_TIME: Long = 300
    private val HOLD_TIME: Long = 2000
    private val HIDE_TIME: Long = 500

    /**
     * Reference height of the decoration artwork; the leading and trailing widths below use the
     * same units and are scaled by the real height.
     */
    private val resourceHeight: Float = 23f

    //装饰图左端宽度（以资源高度为基准）
    private val resourceLeadingWidth = 34f
    //装饰图右端宽度（以资源高度为基准）
    private val resourceTrailingWidth = 45f

    var show: Boolean = false
    var animationStart: Boolean = false
    /**
     * Queried when the slide-in ends; true shortens the wait before fading from HOLD_TIME to
     * HIDE_TIME.
     */
    lateinit var checkMessageListBeforeRepeatFunction: () -> Boolean
    /**
     * Queried when the fade ends to get the next model; null ends the chain.
     */
    lateinit var checkMessageListAfterRepeatFunction: () -> LiveUserEntryModel?

    constructor(context: Context, forActor: Boolean = false) : super(context) {
        init(forActor)
    }

    /**
     * The XML constructors read the isForActor attribute, defaulting to false, to choose the actor
     * layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        var forActor = false
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SystemMessageAnimationLayout, 0, 0)
        if (typeArray != null) {
            forActor = typeArray.getBoolean(R.styleable.SystemMessageAnimationLayout_isForActor, false)
        }
        typeArray?.recycle()
        init(forActor)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        var forActor = false
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SystemMessageAnimationLayout, defStyleAttr, 0)
        if (typeArray != null) {
            forActor = typeArray.getBoolean(R.styleable.SystemMessageAnimationLayout_isForActor, false)
        }
        typeArray?.recycle()
        init(forActor)
    }

    /**
     * Inflates the actor or regular layout into this view and links the listeners so the end of
     * the slide-in starts the fade and the end of the fade requests the next message.
     */
    fun init(forActor: Boolean = false) {
        if (forActor) {
            appInflate(R.layout.layout_animation_system_message_for_actor, true)
        } else {
            appInflate(R.layout.layout_animation_system_message, true)
        }
        alphaAnimation.apply {
            duration = SHOW_ANIMATION_TIME
        }
        leftInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Example: a true result starts the fade 500 ms after the slide ends and a
                    // false one 2000 ms after; the fade itself then lasts 300 ms.
                    alphaAnimation.startOffset = if (checkMessageListBeforeRepeatFunction.invoke()) HIDE_TIME else HOLD_TIME
                    startAnimation(alphaAnimation)
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // The flag is reset and the view hidden before asking for the next model, because
                // showMessage may start a new slide-in right away and set the flag again.
                animationStart = false
                this@SystemMessageAnimationLayout.visibility = View.INVISIBLE
                showMessage(checkMessageListAfterRepeatFunction.invoke())
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
    }

    fun addCheckMessageListAfterRepeatFunction(checkMessageListFunction: () -> LiveUserEntryModel?) {
        this.checkMessageListAfterRepeatFunction = checkMessageListFunction
    }

    fun addCheckMessageListBeforeRepeatFunction(checkMessageListFunction: () -> Boolean ) {
        this.checkMessageListBeforeRepeatFunction = checkMessageListFunction
    }

    /**
     * A null model does nothing. Otherwise this chooses one of three backgrounds: the sliced
     * decoration image, a tinted color or the default drawable. It then makes the view visible,
     * but the slide-in starts only when getUser2() is non-null, so without a user the callback
     * chain does not continue.
     */
    fun showMessage(userEntryModel: LiveUserEntryModel?) {
        if (userEntryModel != null) {
            userEntryModel?.getUser2()?.let { userModel ->
                val userNameView = findViewById<TextView>(R.id.userNameView)
                userNameView.text = userModel.name
                val userRankView = findViewById<UserRankView>(R.id.userRank)
                userRankView.showLevelIcon(userModel.levelIcon)
                val messageTextView = findViewById<TextView>(R.id.messageTextView)
                messageTextView.text = "进入了房间"
            }
            val backgorundContainer = findViewById<ConstraintLayout>(R.id.backgorundContainer)
            // Hidden up front so that the color and default paths never show slices left over from
            // an earlier decorated message.
            backgorundContainer.visibility = View.INVISIBLE
            if (!userEntryModel.decoration.isNullOrEmpty()) {
                //判断资源是否存在
                var file = ResourceDownloader.resourceFile(userEntryModel.decoration)
                // A missing file or an empty path falls back to the default background.
                file?.let {
                    if (it.path.isNullOrEmpty()) {
                        configSystemMessageDefaultBackground();
                    } else {
                        //将装饰图切成左、中、右三段作为背景
                        val backgorundContainer = findViewById<ConstraintLayout>(R.id.backgorundContainer)
                        backgorundContainer.visibility = View.VISIBLE

                        val originBitmap = BitmapFactory.decodeFile(it.path)
                        if (originBitmap != null) {
                            val originHeight = originBitmap.height
                            val originWidth = originBitmap.width
                            // Slice widths scale with the bitmap height: for a 46 px tall image,
                            // trailing is 46*45/23 = 90 px and leading is 46*34/23 = 68 px.
                            // createBitmap throws if the image is narrower than the trailing width
                            // or than the leading width plus one.
                            val trailingWidth = originHeight * resourceTrailingWidth / resourceHeight
                            val leadingWidth = (originHeight * resourceLeadingWidth / resourceHeight).toInt()

                            val leadingBitmap = Bitmap.createBitmap(originBitmap, 0, 0, leadingWidth, originHeight)
                            // The trailing slice is the rightmost trailingWidth pixels; on a 300
                            // px wide image it starts at x = 210.
                            val trailingBitmap = Bitmap.createBitmap(originBitmap, (originWidth - trailingWidth).toInt(), 0, trailingWidth.toInt(), originHeight)
                            // The center is the single pixel column just after the leading slice,
                            // at x = 68 in the example.
                            val centerBitmap = Bitmap.createBitmap(originBitmap, leadingWidth, 0, 1, originHeight)
                            findViewById<ImageView>(R.id.backgroundLeading).setImageBitmap(leadingBitmap)
                            findViewById<ImageView>(R.id.backgroundTrailing).setImageBitmap(trailingBitmap)
                            findViewById<ImageView>(R.id.backgroundCenter).setImageBitmap(centerBitmap)

                            // Measures the root without limits to learn the height its content
                            // needs, so the end pieces keep the artwork's proportions at that
                            // height; a measured height of 69 px gives 102 px leading and 135 px
                            // trailing.
                            findViewById<RelativeLayout>(R.id.systemMessageRootLayout).measure(MeasureSpec.makeMeasureSpec(context.screenWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(context.screenHeight(), MeasureSpec.UNSPECIFIED))
                            val leadingViewWidth = findViewById<RelativeLayout>(R.id.systemMessageRootLayout).measuredHeight * resourceLeadingWidth / resourceHeight
                            val trailingViewWidth = findViewById<RelativeLayout>(R.id.systemMessageRootLayout).measuredHeight * resourceTrailingWidth / resourceHeight

                            findViewById<ImageView>(R.id.backgroundLeading).layoutParams.width = leadingViewWidth.toInt()
                            findViewById<ImageView>(R.id.backgroundTrailing).layoutParams.width = trailingViewWidth.toInt()
                            // The padding keeps the name and text clear of the two end pieces.
                            findViewById<FrameLayout>(R.id.infoContainerLayout).setPadding(
                                leadingViewWidth.toInt(), 0, trailingViewWidth.toInt(), 0
                            )
                        } else {
                            configSystemMessageDefaultBackground();
                        }
                    }
                } ?: kotlin.run {
                    configSystemMessageDefaultBackground();
                }
            } else {
                if (!userEntryModel.background.isNullOrEmpty()) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse. The one shared drawable is recolored each time, and an alpha of 153
                    // out of 255 makes it about 60 percent opaque.
                    bgShape.setColor(Color.parseColor(userEntryModel.background.toString()))
                    bgShape.alpha = 153
                    findViewById<FrameLayout>(R.id.infoContainerLayout).setPadding(0, 0, 0, 0)
                    findViewById<RelativeLayout>(R.id.systemMessageRootLayout).background = bgShape
                } else {
                    configSystemMessageDefaultBackground();
                }
            }
            this@SystemMessageAnimationLayout.visibility = View.VISIBLE
            userEntryModel.getUser2()?.let {
                animationStart = true
                startAnimation(leftInAnimation)
            }
        }
    }

    /**
     * Clears any decoration padding and restores the default drawable on the root.
     */
    private fun configSystemMessageDefaultBackground() {
        findViewById<FrameLayout>(R.id.infoContainerLayout).setPadding(0, 0, 0, 0)
        findViewById<RelativeLayout>(R.id.systemMessageRootLayout).setBackgroundResource(R.drawable.shape_pink_live_show_system_message)
    }

    /**
     * Created once, with 5 dp corners, and reused for every colored message.
     */
    private val bgShape: GradientDrawable by lazy {
        GradientDrawable().apply {
            cornerRadius = context.dpToPx(5).toFloat()
        }
    }
}
