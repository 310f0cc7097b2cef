/*
 * Shows an image with AtOnePopup tags laid over it and keeps atOnePops in step with the popups'
 * own callbacks. A tap records the touch-down point and forwards it to the AddTagClickListener,
 * together with whether fewer than 10 popups exist. If any popup is showing its delete view, the
 * touch only hides those delete views instead. Popups leave the list when they report closing or
 * when checkSingleTag matches a user id, and changeLeadView(false) is called once the list is
 * empty. configImageView should run before popups are created, because the stored scale sizes each
 * new popup.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.view.AtOnePopup
import quavarix.android.framework.data.user.model.UserTagModel
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.loadImageWithSize

class FeedTagItemLayout : FrameLayout,AtOnePopup.AtOnePopupCallback {

    /**
     * Touch-down coordinates in this view's space, reused by the click that follows.
     */
    private var mInitX: Float = 0F
    private var mInitY: Float = 0F

    private var clickListener : AddTagClickListener? = null

    /**
     * Divisor for each popup's second size argument; it stays 1 until configImageView sets it.
     */
    private var scale: Float = 1f


    constructor(context: Context): super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(this,R.layout.layout_feed_tag_item,true)
        initClickListener()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false here skips super, so no click fires for a touch that only dismissed
        // delete views.
        if (removeDeleteView()) { return false }
        if (event?.action == MotionEvent.ACTION_DOWN) {
           mInitX = event.x
           mInitY = event.y
        }
        return super.onTouchEvent(event)
    }
    
    private fun initClickListener() {
        setOnClickListener {
            clickListener?.onSingleClickEvent(mInitX,mInitY,atOnePops.size < 10)
        }
    }

    fun setClickListener(clickListener : AddTagClickListener?) {
        this.clickListener = clickListener
    }

    fun configImageView(data : String?,scale : Float) {
        val mImageView = findViewById<ImageView>(R.id.feedTagImage)
        loadImageWithSize(mImageView, data, false,
            placeholder = R.color.transparent,
            error = R.color.transparent)
        this.scale = scale
    }

    val atOnePops : MutableList<AtOnePopup> = mutableListOf()

    fun createPopups(tags : List<UserTagModel>?) {
        if (!tags.isNullOrEmpty()) {
            for (model in tags) {
                createAtOneView(model)
            }
        }
    }

    fun createAtOneView(userTags: UserTagModel) : AtOnePopup {
        // The second size is the short side divided by scale and truncated, e.g. 1080 / 1.5 = 720.
        val mAtOnePopup = AtOnePopup(context, this,userTags,Size.getShortSide(context),(Size.getShortSide(context) / scale).toInt())
        atOnePops.add(mAtOnePopup)
        mAtOnePopup.initAtPopup(isShowText = true , tagCallback = this)
        return mAtOnePopup
    }

    override fun closePopupByGoneCallback(popup : AtOnePopup) {
        if (atOnePops.size <= 0) {
            return
        }
        // Removes only the first element equal to the popup and stops, so the shifted indices are
        // never read.
        for (i in 0 until atOnePops.size) {
            if (atOnePops[i] == popup) {
                atOnePops.removeAt(i)
                break
            }
        }

        if (atOnePops.size <= 0) {
            clickListener?.changeLeadView(false)
        }
    }

    override fun addDeleteViewCallback() {
        if (atOnePops.size <= 0) {
            return
        }

        for (popp in atOnePops) {
            popp.addDeleteView()
        }
    }

    override fun removeDeleteViewCallback() {
        removeDeleteView()
        if (atOnePops.size <= 0) {
            clickListener?.changeLeadView(false)
        }
    }

    /**
     * Hides every visible delete view and returns whether there was at least one; an empty list
     * gives false.
     */
    private fun removeDeleteView() :Boolean {
        if(atOnePops.size <= 0) {return false}
        var isRemove = false
        for (tagPopup in atOnePops) {
            if (tagPopup.isDeleteViewVisibility) {
                isRemove = true
                tagPopup.removeDeleteView()
            }
        }
        return isRemove
    }

    fun checkSingleTag(userId : String?) {
        if (atOnePops.size <= 0) {
            return
        }
        // Breaks right after removing, so the loop never reads past the shortened list.
        for (i in 0 until atOnePops.size) {
            val atOnePopup = atOnePops[i]
            if (atOnePopup.tagUserId == userId) {
                atOnePopup.closePopupByGoneNoCallback()
                atOnePops.removeAt(i)
                break
            }
        }

        if (atOnePops.size <= 0) {
            clickListener?.changeLeadView(false)
        }
    }
}
