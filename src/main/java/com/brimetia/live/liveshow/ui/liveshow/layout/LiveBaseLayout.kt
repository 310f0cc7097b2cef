package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import com.brimetia.live.liveshow.store.NetworkStore
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.view.BaseLayout

/**
 * A layout shown over a live room: it receives EventBus events while it is attached to a window,
 * and the requests it starts are dropped when it is detached.
 */
open class LiveBaseLayout : BaseLayout {

    val networkStore by lazy { NetworkStore() }

    private val subscriptions = CompositeDisposable()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun addSubscription(disposable: Disposable) {
        subscriptions.add(disposable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        subscriptions.clear()
        super.onDetachedFromWindow()
    }
}
