/*
 * Shows a VIP purchase guide with an auto-advancing pager of feature pages, a horizontal list of
 * price options with one selected, an agreement text with tappable links, and WeChat Pay and
 * Alipay buttons. Construction inflates the layout, builds the link text from stored constants and
 * binds the buttons. The host then calls configPurchaseViewPager and configPurchaseRecycler. A pay
 * tap logs an event, finds the selected price model in the adapter and hands it to the listener,
 * or to no one if none is set. One CountDownTimer turns the pages; touch pauses and resumes it,
 * and the host can cancel it through stopPageTurning.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsVipLog
import com.brimetia.live.liveshow.util.SpannableUtil
import com.brimetia.live.liveshow.view.adapter.VipPurchaseGuideAdapter
import com.brimetia.live.liveshow.view.adapter.VipPurchasePriceRecyclerAdapter
import com.brimetia.live.liveshow.view.decoration.AddExtraSpacingDecoration
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideType
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import kotlinx.android.synthetic.main.layout_vip_purchase_guide_page.view.*
import quavarix.android.framework.data.common.model.VipPurchaseGuideViewModel
import quavarix.android.framework.data.common.model.VipPurchasePriceModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.PagerIndicatorLayout

class VipPurchaseGuidePageLayout : FrameLayout {
    /**
     * The item click keeps exactly one price selected: it clears isSelected on every price model
     * in the adapter, marks the tapped one and redraws the whole list. A tapped item that is not a
     * VipPurchasePriceModel changes nothing.
     */
    private val vipPurchasePriceAdapter = VipPurchasePriceRecyclerAdapter().apply {
        viewHolderConfig.setOnItemClickListener {
            if (it is VipPurchasePriceModel) {
                modelList.forEach { model ->
                    if (model is VipPurchasePriceModel) {
                        model.isSelected = false
                    }
                }

                it.isSelected = true
                notifyDataSetChanged()
            }
        }
    }
    private var vipPurchaseListener: VipPurchaseClickListener? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * This is the timer's total run: 1000 × 60 × 60 × 100 = 360,000,000 ms, or 100 hours. In
     * practice it runs until it is cancelled.
     */
    private val guideLife = (1000 * 60 * 60L) * 100
    /**
     * Each page stays 3000 ms before the next turn.
     */
    private val intervalTime = 1000 * 3L
    /**
     * Stays Search until configPurchaseViewPager sets it. Both pay buttons read it to name the
     * purchase source in the log event.
     */
    private var guideType = VipPurchaseGuideType.Search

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

    interface VipPurchaseClickListener {
        fun closeClickCallBack()
        fun purchaseClickCallBack(model: VipPurchasePriceModel, payType: PayType)
    }

    /**
     * The layout must be inflated first, because the next two calls reach child views through
     * synthetic accessors.
     */
    private fun initView() {
        appInflate(R.layout.layout_vip_purchase_guide_page, true)
        configPurchaseProtocol()
        bindClickEvent()
    }

    fun setVipPurchaseClickListener(listener: VipPurchaseClickListener) {
        this.vipPurchaseListener = listener
    }

    fun configPurchaseViewPager(guideType: VipPurchaseGuideType) {
        this.guideType = guideType
        val modelList = getVipPurchaseGuideModelList(guideType)

        // Returning false still lets the ViewPager handle the swipe. A drag cancels auto-turning,
        // and release or cancel restarts it, so the 3 s wait counts from the moment the finger
        // lifts.
        vipPurchaseGuideViewPager.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_CANCEL -> {
                    startPageTurning()
                }
                MotionEvent.ACTION_UP -> {
                    startPageTurning()
                }
                MotionEvent.ACTION_MOVE -> {
                    stopPageTurning()
                }
                else -> {
                }
            }
            false
        }
        vipPurchaseGuideViewPager.adapter = VipPurchaseGuideAdapter(modelList)
        vipPurchaseGuideViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pagerIndicatorLayout.setCurrentPager(position)
            }
        })

        // The list always holds six pages, because getVipPurchaseGuideModelList appends every
        // model it has not yet added.
        pagerIndicatorLayout.setPagerCount(modelList.size)
        pagerIndicatorLayout.setCurrentPager(vipPurchaseGuideViewPager.currentItem)

        startPageTurning()
    }

    fun configPurchaseRecycler(list: List<VipPurchasePriceModel>) {
        vipPurchaseRecyclerView.run {
            adapter = vipPurchasePriceAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            addItemDecoration(
                AddExtraSpacingDecoration(
                    context.dpToPx(5), 0,
                    context.dpToPx(5), 0,
                    context.dpToPx(5)
                )
            )
        }

        // Only index 0 is marked selected, and the flags of the other models are left as they
        // came. Items are appended to whatever the adapter already holds. With an empty list
        // nothing is selected, so a pay tap only logs.
        for ((index, value) in list.withIndex()) {
            val vipPurchasePriceModel = value
            if (index == 0) {
                vipPurchasePriceModel.isSelected = true
            }
            vipPurchasePriceAdapter.addModel(vipPurchasePriceModel)
        }

        vipPurchasePriceAdapter.notifyDataSetChanged()
    }

    /**
     * Each linkDict entry adds its key as the text to make tappable, plus a span that opens the
     * entry's value through UrlRouter. Both lists are filled in the same order, so the nth string
     * and the nth span come from the same entry. If the constants or billingVipTips are null, the
     * text keeps its layout value.
     */
    private fun configPurchaseProtocol() {
        val stringArray: MutableList<String> = mutableListOf()
        val linkArray: MutableList<ClickableSpan> = mutableListOf()

        LocalStoreSettings.getConstantsResult()
            .get()?.billingVipTips
            ?.let { billingVipTips ->
                billingVipTips.linkDict.entries.run {
                    forEachIndexed { _, entry ->
                        stringArray.add(stringArray.size, entry.key)
                        linkArray.add(linkArray.size, object : ClickableSpan() {
                            override fun onClick(view: View) {
                                UrlRouter.openUrl(
                                    context, entry.value
                                )
                            }
                        })
                    }
                }

                SpannableUtil.builderPartClickableStr(
                    billingVipTips.content,
                    stringArray,
                    foreColor = -1,
                    backColor = null,
                    bold = false,
                    clickableSpan = linkArray
                ).run {
                    purchaseProtocol.text = this
                    // Without LinkMovementMethod, the ClickableSpans in the text never receive
                    // taps.
                    this@VipPurchaseGuidePageLayout.purchaseProtocol.movementMethod =
                        LinkMovementMethod.getInstance()
                }
            }
    }

    private fun bindClickEvent() {
        closeDialog.onSingleClick {
            vipPurchaseListener?.closeClickCallBack()
        }

        weChatPayLayout.onSingleClick {
            SensorsVipLog.vipPurchaseTypeButtonClick(
                VipPurchaseGuideWrapper.getVipPurchaseSource(guideType),
                SensorsVipLog.PurchaseType.WeChatPay
            )
            // The log event is sent before the lookup. If no price model is selected, the listener
            // is not called.
            vipPurchasePriceAdapter.modelList.filterIsInstance<VipPurchasePriceModel>()
                .firstOrNull { it.isSelected }?.apply {
                    vipPurchaseListener?.purchaseClickCallBack(this, PayType.WeChatPay)
                }
        }

        aliPayLayout.onSingleClick {
            SensorsVipLog.vipPurchaseTypeButtonClick(
                VipPurchaseGuideWrapper.getVipPurchaseSource(guideType),
                SensorsVipLog.PurchaseType.AliPay
            )
            // Same flow as WeChat Pay, but it reports AliPay to both the log and the listener.
            vipPurchasePriceAdapter.modelList.filterIsInstance<VipPurchasePriceModel>()
                .firstOrNull { it.isSelected }?.apply {
                    vipPurchaseListener?.purchaseClickCallBack(this, PayType.AliPay)
                }
        }
    }

    private fun startPageTurning() {
        // Cancelling first keeps only one timer advancing the pager, even after repeated touch
        // releases or configuration calls.
        stopPageTurning()
        countDownTimer = object : CountDownTimer(guideLife, intervalTime) {
            override fun onTick(l: Long) {
                // Skip the immediate first tick so each page stays a full interval
                if (l > (guideLife - intervalTime)) {
                    return
                }

                // The page index wraps around. With six pages, from index 5 the next is (5 + 1)
                // rem 6 = 0, so the pager returns to the first page.
                vipPurchaseGuideViewPager?.adapter?.apply {
                    vipPurchaseGuideViewPager?.currentItem =
                        ((vipPurchaseGuideViewPager?.currentItem ?: 0) + 1).rem(count)
                }
            }

            // After 100 hours turning stops, until a touch release or configPurchaseViewPager
            // starts a new timer.
            override fun onFinish() {

            }
        }
        countDownTimer?.start()
    }

    fun stopPageTurning() {
        // Setting the field to null after cancel makes a later stop a no-op. startPageTurning then
        // builds a fresh timer.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Pages for the given type come first, then the remaining models in the fixed order filter,
     * privacy, video avatar, multi avatar, top display and nearby, skipping any already added. For
     * example, MultiAvatar gives multi avatar, video avatar, filter, privacy, top display, nearby.
     * A type matched by else gets only the fixed order.
     */
    private fun getVipPurchaseGuideModelList(guideType: VipPurchaseGuideType): List<VipPurchaseGuideViewModel> {
        val filterModel = VipPurchaseGuideViewModel(
            R.mipmap.icon_vip_filter,
            context.getString(R.string.filter_title),
            context.getString(R.string.filter_content)
        )
        val privacyModel = VipPurchaseGuideViewModel(
            R.mipmap.icon_vip_privacy,
            context.getString(R.string.privacy_title),
            context.getString(R.string.privacy_content)
        )
        val videoAvatarModel = VipPurchaseGuideViewModel(
            R.mipmap.icon_vip_video_avatar,
            context.getString(R.string.video_avatar_title),
            context.getString(R.string.video_avatar_content)
        )
        val multiAvatarModel = VipPurchaseGuideViewModel(
            R.mipmap.icon_vip_multi_avatar,
            context.getString(R.string.multi_avatar_title),
            context.getString(R.string.multi_avatar_content)
        )
        val topDisplayModel = VipPurchaseGuideViewModel(
            R.mipmap.icon_vip_top_display,
            context.getString(R.string.top_display_title),
            context.getString(R.string.top_display_content)
        )
        val nearbyModel = VipPurchaseGuideViewModel(
            R.mipmap.icon_vip_nearby,
            context.getString(R.string.nearby_title),
            context.getString(R.string.nearby_content)
        )
        val viewModelList: MutableList<VipPurchaseGuideViewModel> = mutableListOf()
        when (guideType) {
            VipPurchaseGuideType.VideoAvatar -> {
                viewModelList.add(videoAvatarModel)
                viewModelList.add(multiAvatarModel)
            }
            VipPurchaseGuideType.MultiAvatar -> {
                viewModelList.add(multiAvatarModel)
                viewModelList.add(videoAvatarModel)
            }
            VipPurchaseGuideType.Privacy -> {
                viewModelList.add(privacyModel)
            }
            VipPurchaseGuideType.Nearby -> {
                viewModelList.add(nearbyModel)
            }
            VipPurchaseGuideType.Search -> {
                viewModelList.add(filterModel)
            }
            else -> {}
        }

        mutableListOf(
            filterModel,
            privacyModel,
            videoAvatarModel,
            multiAvatarModel,
            topDisplayModel,
            nearbyModel
        ).forEach {
            // contains compares the same instances created above, so each page appears once.
            if (!viewModelList.contains(it))
                viewModelList.add(it)
        }
        return viewModelList
    }
}
