/*
 * Base fragment that keeps request subscriptions alive only while its view exists. It registers
 * with the default EventBus only while resumed and shows or hides a loading overlay on the host
 * activity's content view. Request code uses getStartRequestContext and addDisposable to reach the
 * activity and to register work that onDestroyView cancels. handleUrlForJumper reads a jumper Uri
 * from the arguments, hands it to the fragment built by the first matching router model, then
 * removes it from this fragment.
 */
package com.brimetia.live.liveshow.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.store.NetworkStore
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.event.DefaultEvent
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.view.AlertLayout

/**
 * Fragment基类
 */
open class BaseFragment : Fragment(), ApiRequestDisposedWatcher {


    val networkStore by lazy { NetworkStore() }


    /**
     * Declared var because a disposed CompositeDisposable stays disposed and immediately disposes
     * anything added later.
     */
    private var compositeSubscription = CompositeDisposable()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view recreated from the back stack after onDestroyView needs a fresh container, or new
        // requests would be cancelled as soon as they are added.
        if (compositeSubscription.isDisposed) {
            compositeSubscription = CompositeDisposable()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering an already registered subscriber makes EventBus throw, so a second resume is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onPause()
    }


    override fun onDestroyView() {
        // Cancels every request added through addDisposable while this view existed.
        compositeSubscription.dispose()
        super.onDestroyView()
    }

    /**
     * 请求所使用的Context为所在的Activity
     */
    override fun getStartRequestContext(): Context? {
        return activity
    }


    override fun addDisposable(disposable: Disposable) {
        compositeSubscription.add(disposable)
    }

    fun showLoading() {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val view = fragmentActivity.findViewById<ViewGroup>(android.R.id.content)
            AlertLayout.show(view).show()
        }
    }

    fun hideLoading() {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val view = fragmentActivity.findViewById<ViewGroup>(android.R.id.content)
            AlertLayout.hide(view)
        }
    }

    /**
     * 取得在Arguments中保存的Uri
     */
    fun getJumperUri(): Uri? {
        return arguments?.getParcelable("JUMPER_URI_FOR_ARGUMENTS_KEY")
    }


    /**
     * 保存Uri到Arguments中
     */
    private fun setJumperUriForArguments(fragment: BaseFragment?) {
        if (fragment != null) {
            // The Uri may be null; it is still written, and a bundle is created if the target has
            // no arguments.
            val uri = getJumperUri()
            val fragmentArguments = fragment.getArguments() ?: Bundle()
            fragmentArguments.putParcelable("JUMPER_URI_FOR_ARGUMENTS_KEY", uri)
            fragment.setArguments(fragmentArguments)
        }
    }

    /**
     * 将Uri传递给匹配的Fragment
     */
    fun handleUrlForJumper(modelList: List<RouterUrlModel>) {
        val jumperUri = getJumperUri()
        // For example, a path "/home/live" gives the segments ["home", "live"].
        val pathSegments = jumperUri?.pathSegments
        //路径为空时不处理
        if (pathSegments != null && !pathSegments.isEmpty()) {
            //遍历表格寻找第一个匹配项，来决定跳转
            for (routerUrlModel in modelList) {
                // Matching needs an exact segment, and list order decides: with segments ["home",
                // "live"], the first model whose pagerName is "live" wins.
                if (pathSegments.contains(routerUrlModel.pagerAttribute.pagerName)) {
                    // A null result means no fragment receives the Uri.
                    val fragment = routerUrlModel.action(routerUrlModel.pagerAttribute.pagerIndex) as BaseFragment?
                    setJumperUriForArguments(fragment)
                    break
                }
            }
            // Removed even when nothing matched, so the Uri is dispatched only once.
            arguments?.remove("JUMPER_URI_FOR_ARGUMENTS_KEY")
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DefaultEvent) {

    }

}
