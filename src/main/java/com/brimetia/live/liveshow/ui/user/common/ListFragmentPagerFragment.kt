/*
 * Hosts three tab fragments that take turns in one container, with three text views as the tabs
 * and a RadioViewWrapper drawing their checked and unchecked backgrounds. The caller passes the
 * fragments, the start index and the second tab's label through newInstance. onViewCreated then
 * binds the clicks, shows the start tab and handles any incoming route. checkedPager (0, 1 or 2)
 * is the shared state: each switch updates it, and it is saved and restored with the instance
 * state. When the page becomes visible, user-list tabs are flagged to refresh.
 */
package com.brimetia.live.liveshow.ui.user.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.data.push.PushType
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.view.wrapper.RadioViewWrapper
import kotlinx.android.synthetic.main.fragment_user_list_pager.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

/**
 * 包含三个 tab 的顶层 pager 页面
 */
class ListFragmentPagerFragment : BaseFragment() {

    /**
     * 当前选中的页面类型
     */
    var checkedPager = 1

    /**
     * 第一个tab的内容
     */
    var firstTabFragment: Fragment? = null

    /**
     * 第二个tab的内容，内容取决于上级传入的数据
     */
    var secondTabFragment: Fragment? = null
    /**
     * Set by newInstance and written to the second tab's label in onViewCreated; null gives an
     * empty label.
     */
    var secondTabText: String? = null

    /**
     * 第三个tab的内容
     */
    var thirdTabFragment: Fragment? = null

    /**
     * 当前选中的tab的fragment
     */
    var checkPageFragment: Fragment? = null

    /**
     * Built on first use, which is bindEvent during onViewCreated, because it reads the tab views
     * through view!!. It takes checkedPager at that moment as the first checked tab. The checked
     * and unchecked actions set the same text colour and differ only in background.
     */
    private val radioViewWrapper: RadioViewWrapper by lazy {
        RadioViewWrapper(mutableListOf<View>(
            view!!.firstTabTextView, view!!.secondTabTextView, view!!.thirdTabTextView
        ), { view ->
            if (view is TextView) {
                view.setBackgroundResource(R.drawable.shape_user_list_pager_tab_checked_bg)
                activity?.apply {
                    view.setTextColor(0xFF404040.toInt())
                }
            }
        }, { view ->
            if (view is TextView) {
                view.setBackgroundResource(R.drawable.shape_user_list_pager_tab_bg)
                activity?.apply {
                    view.setTextColor(0xFF404040.toInt())
                }
            }
        }, checkedPager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_user_list_pager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //动态传入第二个tab的内容
        this.view!!.secondTabTextView.text = secondTabText

        bindEvent()
        switchPager(checkedPager)

        handleUrlJumper()
    }

    /** A route that its parent hands on once this page is made is handled when the page resumes. */
    override fun onResume() {
        super.onResume()
        // On first display this runs after the call in onViewCreated as well.
        handleUrlJumper()
    }

    /**
     * Maps the clicked view to its fragment; any view other than the first two tabs goes to the
     * third. A null fragment means no switch. This path calls the fragment overload directly,
     * which updates checkedPager but does not call changeTab.
     */
    private val singleClick: (View?) -> Unit = { view: View? ->
        when (view) {
            this.view!!.firstTabTextView -> firstTabFragment
            this.view!!.secondTabTextView -> secondTabFragment
            else -> thirdTabFragment
        }?.let {
            switchPager(it)
        }
    }

    /**
     * 点击哪个tab，就读取哪个tab的fragment进行切换
     */
    fun bindEvent() {
        radioViewWrapper.init()

        view!!.firstTabTextView.onSingleClick(singleClick)

        view!!.secondTabTextView.onSingleClick(singleClick)

        view!!.thirdTabTextView.onSingleClick(singleClick)
    }

    /**
     * 根据不同的传入作为不同的tab
     */
    private fun switchPager(type: Int) {
        // Indexes above 2 are ignored, while negative ones fall through to the else branches and
        // pick the third tab. For example, 1 shows secondTabFragment and marks secondTabTextView.
        if (type > 2) {
            return
        }

        when (type) {
            0 -> firstTabFragment
            1 -> secondTabFragment
            else -> thirdTabFragment
        }?.let {
            switchPager(it)
        }

        // The tab highlight moves even when the chosen fragment was null.
        var select: TextView? = null
        when (type) {
            0 -> select = view!!.firstTabTextView
            1 -> select = view!!.secondTabTextView
            else -> select = view!!.thirdTabTextView
        }

        select?.let {
            //从无到有增加tab选中背景
            radioViewWrapper.changeTab(it)
        }
    }

    private fun switchPager(fragment: Fragment) {
        checkPageFragment = fragment
        // The index is found by equality with the three tab fragments. A fragment that matches
        // none keeps the old index, which is the one that gets saved.
        checkedPager = when (fragment) {
            firstTabFragment -> 0
            secondTabFragment -> 1
            thirdTabFragment -> 2
            else -> checkedPager
        }

        // Only UserListFragment supplies a tag; other fragments get an empty one.
        val tag = if (fragment is UserListFragment){
            fragment.fragmentTag
        } else {
            ""
        }

        // commitAllowingStateLoss avoids an exception when this runs after the state was saved, as
        // from a route or onResume; the change may then be missing from the saved state.
        childFragmentManager.beginTransaction().replace(R.id.fragmentContainerLayout, fragment, tag).commitAllowingStateLoss()
    }

    private val CheckedPageKey = "CheckedPageKey"

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CheckedPageKey, checkedPager)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // A fresh start has no bundle and keeps the index from newInstance.
        if (savedInstanceState == null) {
            return
        }
        // This callback comes after onViewCreated, so the saved index overrides the tab already
        // shown. It falls back to 1 when the key is absent.
        checkedPager = savedInstanceState.getInt(CheckedPageKey, 1)
        switchPager(checkedPager)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Nothing is reloaded here; each user-list tab only gets its refreshData flag set.
        if (isVisibleToUser) {
            refreshChildData(firstTabFragment)
            refreshChildData(secondTabFragment)
            refreshChildData(thirdTabFragment)
        }
    }

    /**
     * 如果是userlist的，则进行数据刷新的操作，在切换回外部页面之后，可见的时候
     */
    private fun refreshChildData(fragment: Fragment?) {
        // Null or non-UserListFragment tabs are skipped.
        val userListFragment = fragment as? UserListFragment ?: return
        userListFragment.refreshData = true
    }

    /**
     * Route targets for this page. Their indexes 1 and 2 match the second and third tabs in
     * switchPager.
     */
    enum class ContactPagerType : PagerAttributeInterface {
        ContactNew {
            override val pagerName: String
                get() = "ContactNew"
            override val pagerIndex: Int
                get() = 1
        },
        ActiveTime {
            override val pagerName: String
                get() = "ActiveTime"
            override val pagerIndex: Int
                get() = 2
        }
    }

    /**
     * 处理路由跳转，点击推送，打开指定页面
     */
    private fun handleUrlJumper() {
        // A non-null index clears the new-match push and switches to that tab, while a null index
        // does nothing. The lambda always returns null.
        val action: (Int?) -> Nothing? = { index ->
            index?.let {
                PushNotificationManager.clearPush(PushType.NewMatch)
                switchPager(it)
            }
            null
        }
        handleUrlForJumper(
            mutableListOf<RouterUrlModel>(
                RouterUrlModel(ContactPagerType.ContactNew, action),
                RouterUrlModel(ContactPagerType.ActiveTime, action)
            )
        )
    }

    companion object {
        /**
         * 创建实例
         */
        fun newInstance(
            firstTabFragment: Fragment,
            secondTabFragment: Fragment,
            thirdTabFragment: Fragment,
            checkedPager: Int = 1,
            secondTabText: String? = null
        ): ListFragmentPagerFragment{
            // The tab fragments and label are kept in fields, not arguments; only checkedPager is
            // written to the saved state.
            val listFragmentPagerFragment = ListFragmentPagerFragment()
            listFragmentPagerFragment.firstTabFragment = firstTabFragment
            listFragmentPagerFragment.secondTabFragment = secondTabFragment
            listFragmentPagerFragment.thirdTabFragment = thirdTabFragment
            listFragmentPagerFragment.checkedPager = checkedPager
            listFragmentPagerFragment.secondTabText = secondTabText

            return listFragmentPagerFragment
        }

        fun newIntentForUrlJumper(context: Context, type: ContactPagerType) : Intent {
            // Opens the contact pager on its Contact tab and passes this type's pagerName as the
            // sub-page.
            return ContactPagerFragment.newIntentForUrlJumper(context, ContactPagerFragment.ChatPagerType.Contact, type.pagerName)
        }

    }

}
