/*
 * Provides a base bottom sheet dialog fragment with a transparent theme and the app's own bottom
 * sheet dialog. It ties network request disposables to the view's lifecycle. Requests registered
 * through addDisposable are disposed in onDestroyView, and onViewCreated replaces a disposed
 * collector, so a re-shown dialog can register requests again.
 */
package com.brimetia.live.liveshow.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.share.dialog.AlohaBottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import quavarix.android.framework.network.ApiRequestDisposedWatcher

open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), ApiRequestDisposedWatcher {

    val networkStore: NetworkStore by lazy { NetworkStore() }

    private var compositeSubscription: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, because onCreateDialog reads theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let {
            // Without a context, it falls back to the superclass dialog.
            return AlohaBottomSheetDialog(it, theme)
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A disposed CompositeDisposable disposes anything added to it immediately, so it has to
        // be replaced.
        if (compositeSubscription.isDisposed) {
            compositeSubscription = CompositeDisposable()
        }
    }

    override fun onDestroyView() {
        compositeSubscription.dispose()
        super.onDestroyView()
    }


    override fun addDisposable(disposable: Disposable) {
        compositeSubscription.add(disposable)
    }

    override fun getStartRequestContext(): Context? {
        // This is null while the fragment is not attached to an activity.
        return activity
    }

}
