/*
 * Shows a bottom gift picker for a live show that slides in from below the screen, splits a gift
 * list into pages of eight laid out as two-row grids inside a ViewPager, keeps one selected gift
 * and passes it to a callback when the send button is tapped. Selection goes through EventBus:
 * each grid cell posts a PickerCheckedEvent, and the attached layout handles it on the main
 * thread, stores it in the shared companion field checkedGift and rebinds the pages. addGifts must
 * run first so that selection and free-chance updates have pages to act on.
 */
package com.brimetia.live.liveshow.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsPurchaseLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.view.adapter.BaseViewPagerAdapter
import com.brimetia.live.liveshow.view.adapter.BaseViewPagerAdapter.BaseViewPagerHolder

import kotlinx.android.synthetic.main.layout_gift.view.*
import kotlinx.android.synthetic.main.layout_live_gift_picker.view.*
import kotlinx.android.synthetic.main.layout_live_gift_picker_pager.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.data.billing.model.GiftModel
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.WebStarter
import quavarix.android.framework.ui.web.WebStyleEnum
import quavarix.android.framework.ui.web.WebStyleViewModel
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.PagerIndicatorLayout
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class LiveGiftPickerLayout : FrameLayout {

    /**
     * Resting Y position, captured on the first showByAnimator call; -1f means not captured yet,
     * so later shows slide back to this first position rather than to the off-screen Y that
     * hideByAnimator leaves behind.
     */
    var oldY = -1f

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

    var isShow = false
    /**
     * Called by the send button with the selected gift; tapping send does nothing if this is null
     * or no gift is selected.
     */
    var sendGiftFunction: ((GiftModel) -> Unit)? = null
    private var recommendId: String? = null
    private var currentLiveShowId: String? = null

    fun initView() {
        appInflate(R.layout.layout_live_gift_picker, true)
        giftViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                pagerIndicatorLayout.currentPager = position
            }

        })
        // checkedGift is null before addGifts runs and after onDetachedFromWindow clears it; a tap
        // in either state is ignored.
        sendGiftBtn.onSingleClick {
            if (checkedGift != null) {
                sendGiftFunction?.invoke(checkedGift!!)
            }
        }
        // The click is logged with the live show and recommend ids stored by showByAnimator, and
        // the purchase page opens only when the stored constants contain a URL.
        purchaseLayout.onSingleClick {
            LiveLogAction.instance.logChargeClick(currentLiveShowId,recommendId)
            SensorsPurchaseLog.rechargeClick("\u76f4\u64ad\u95f4\u793c\u7269\u5899")
            val url =
                LocalStoreSettings.getConstantsResult().get()?.urlModel?.urlPurchasePay
            if (url != null) {
                WebStarter.starter(
                    context, url,
                    WebStyleViewModel(
                        webStyle = WebStyleEnum.BottomToTopStyle
                    )
                )
            }
        }
    }

    /**
     * A null balance keeps the cached value, so the label always shows LocalStore.balanceCache,
     * which holds the last non-null balance passed in.
     */
    fun refreshBalance(balance: Long?) {
        if (balance != null) {
            LocalStore.balanceCache = balance
        }
        balanceTextView.text = LocalStore.balanceCache.toString()
    }

    private val gifts = mutableListOf<GiftModel>()
    var gitPickerAdapter: GiftPickerViewAdapter? = null
    /**
     * Each call adds to gifts but builds a new adapter from giftList alone, so the pages show only
     * the latest list. Example: 11 gifts give padding 8 - 3 = 5, so 16 slots split into two pages
     * of 8, and slots 11 to 15 hold plain Any() placeholders; PagerViewHolder.config returns early
     * for these.
     */
    fun addGifts(giftList: List<GiftModel>?) {
        if (giftList == null) return
        gifts.addAll(giftList)
        gitPickerAdapter = GiftPickerViewAdapter()
        giftViewPager.adapter = gitPickerAdapter
        gitPickerAdapter?.modelList?.clear()
        var giftTempList: MutableList<Any>? = null
        val zero = 0
        val pageSize = 8
        val size = giftList.size
        // Pad with placeholders so the last page is filled up to a full page.
        val padding = if (size % pageSize == zero) zero else pageSize - (size % pageSize)
        for (i in 0 until giftList.size + padding) {
            val gift =
                if (i >= 0 && i <= (size - 1)) giftList[i] else Any()
            // Every eighth slot starts a new list and adds it to the adapter as a page model at
            // once; the following slots fill that same list through giftTempList.
            if (i % pageSize == zero) {
                giftTempList = mutableListOf<Any>().apply {
                    gitPickerAdapter?.modelList?.add(
                        PickerPagerViewModel(this))
                }
            }
            // The first slot selects the first gift by default. With an empty list the loop never
            // runs, and checkedGift keeps its previous value.
            if(i==0){
                checkedGift=gift as? GiftModel
            }
            giftTempList?.add(gift)

        }
        pagerIndicatorLayout.pagerCount = gitPickerAdapter?.count ?: 0
        gitPickerAdapter?.notifyDataSetChanged()
    }

    /**
     * Searches every page for a GiftModel with the same itemId, copies only freeChance onto the
     * first match and rebinds; an unknown id changes nothing.
     */
    fun notifyGiftFreeChangeChange(gift: GiftModel?) {
        if (gift == null) return
        val findedGift = (gitPickerAdapter?.modelList?.filter {
            it is PickerPagerViewModel
        }?.flatMap {
            (it as PickerPagerViewModel).gifts
        }?.filter {
            (it as? GiftModel)?.itemId == gift.itemId
        }?.firstOrNull() as? GiftModel)
        if (findedGift != null) {
            findedGift.freeChance = gift.freeChance
            gitPickerAdapter?.dataChange()
        }
    }


    companion object {
        /**
         * Shared by every instance and read by PagerViewHolder to draw the selection stroke;
         * onDetachedFromWindow clears it.
         */
        var checkedGift: GiftModel? = null
        /**
         * Eight items per page over two lines gives 8 / 2 = 4 grid columns in
         * GiftPickerViewHolder; addGifts pages with its own local constant of 8.
         */
        var PagerContentCount = 8
            private set
        var PagerContentLines = 2
            private set
    }

    class GiftPickerViewAdapter : BaseViewPagerAdapter() {
        override fun onCreateViewHolder(container: ViewGroup): BaseViewPagerHolder {
            return GiftPickerViewHolder.creator(container)
        }
    }

    class GiftPickerViewHolder(itemView: View) : BaseViewPagerHolder(itemView) {
        companion object {
            fun creator(parent: ViewGroup): GiftPickerViewHolder {
                return GiftPickerViewHolder(parent.appInflate(R.layout.layout_live_gift_picker_pager))
            }
        }

        var pagerAdapter: PagerAdapter? = null

        /**
         * The grid adapter is built only once per holder, from the first page model it receives.
         * Later calls only call notifyDataSetChanged on that adapter and do not add the new
         * model's gifts.
         */
        override fun config(model: Any?) {
            if (model !is PickerPagerViewModel) return
            if (pagerAdapter == null) {
                pagerAdapter = PagerAdapter()
                pagerAdapter?.addModels(model.gifts)
                itemView.pickerPagerRecyclerView.layoutManager = GridLayoutManager(
                    itemView.context,
                    PagerContentCount / PagerContentLines,
                    RecyclerView.VERTICAL,
                    false
                )
                itemView.pickerPagerRecyclerView.adapter = pagerAdapter
            } else if (pagerAdapter != null) {
                pagerAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * One page of up to eight gifts and placeholders; its list is filled after the model has been
     * added to the adapter.
     */
    data class PickerPagerViewModel(val gifts: MutableList<Any>)

    class PagerAdapter : BaseRecyclerAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
            return PagerViewHolder.creator(parent)
        }
    }

    class PagerViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        companion object {
            fun creator(parent: ViewGroup): PagerViewHolder {
                return PagerViewHolder(
                    parent.appInflate(R.layout.layout_gift)
                )
            }
        }

        /**
         * A positive freeChance takes priority over the price: the cell shows the free-chance
         * string in a highlight color. Otherwise it shows the price and the currency in white.
         */
        override fun config(model: Any?) {
            if (model !is GiftModel) return
            if (model.freeChance > 0) {
                itemView.priceTextView.text =
                    itemView.context.getString(R.string.gift_freeChance, model.freeChance)
                itemView.priceTextView.setTextColor(
                    Color.parseColor("#FFFFC746")
                )
            } else {
                itemView.priceTextView.text =
                    "${model.price} ${itemView.context.getString(R.string.mrb_currency)}"
                itemView.priceTextView.setTextColor(Color.WHITE)
            }
            itemView.giftNameTextView.text = model.name
            itemView.giftImageView.appLoad(model.image)
            // INVISIBLE rather than GONE keeps the stroke's space in the layout, so cells keep the
            // same size whether selected or not.
            itemView.strokeLayout.visibility =
                if (model.itemId == checkedGift?.itemId) View.VISIBLE else View.INVISIBLE
            // A click does not set the selection itself; it posts an event that the attached
            // LiveGiftPickerLayout handles, so the holder needs no reference to the layout.
            itemView.onSingleClick {
                EventBus.getDefault().post(
                    PickerCheckedEvent(
                        model
                    )
                )
            }
        }

    }

    data class PickerCheckedEvent(val gift: GiftModel)

    /**
     * Runs on the main thread: stores the new selection and rebinds the pages, so the old stroke
     * hides and the new one shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PickerCheckedEvent) {
        checkedGift = event.gift
        gitPickerAdapter?.dataChange()
    }

    /**
     * The view is registered only while attached, so events posted while it is detached are not
     * delivered to it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    /**
     * Clearing the shared selection on detach means a later picker starts with no stale gift until
     * addGifts selects one again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        checkedGift = null
        EventBus.getDefault().unregister(this)
    }


    /**
     * Stores the ids used by the purchase click log, then animates Y from the screen height up to
     * oldY over 300 ms. When the animation ends it rebinds the pages so the selection and free
     * chances are current.
     */
    fun showByAnimator(liveShowId: String?, recommendId: String? = null) {
        currentLiveShowId = liveShowId
        this.recommendId = recommendId
        isShow = true
        if (oldY == -1f) oldY = this@LiveGiftPickerLayout.y
        visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            this@LiveGiftPickerLayout,
            View.Y,
            context.screenHeight().toFloat(),
            oldY
        ).apply {
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    gitPickerAdapter?.dataChange()
                }
            })
        }.start()
    }

    /**
     * isShow turns false at once, before the slide from oldY down to the screen height finishes;
     * the view is set INVISIBLE only when the animation ends.
     */
    fun hideByAnimator() {
        isShow = false
        ObjectAnimator.ofFloat(
            this@LiveGiftPickerLayout,
            View.Y,
            oldY,
            context.screenHeight().toFloat()
        ).apply {
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    this@LiveGiftPickerLayout.visibility = View.INVISIBLE
                }
            })
        }.start()
    }
}
