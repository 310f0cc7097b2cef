/*
 * Shows chosen media items as a horizontal list with a complete button, and slides itself in and
 * out. initData copies a list into the adapter, setImageBarChecked toggles single items in or out
 * and renumbers them, and the two getImageBarChecked overloads move the highlight by index or by
 * data string. Clicks reach the host only through the stored lambdas, which are read when a click
 * happens, so they can be set after initView.
 */
package com.brimetia.live.preview.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.mediapicker.entity.Album
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.preview.adapter.PreviewImageBarAdapter
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

/**
 * 预览页面底部备选图列表的View
 */

class PreviewImageBar : RelativeLayout {
    var adapter: PreviewImageBarAdapter = PreviewImageBarAdapter()
    private var completeClickable: Boolean = true
    /**
     * Called from the complete button only while completeClickable is true; nothing happens when
     * it is unset.
     */
    private var completeBtnClick: (() -> Unit?)? = null
    /**
     * Receives the tapped model and its position in selectList, not its position in the adapter's
     * list.
     */
    private var itemClick: ((Any?, Int?) -> Unit?)? = null

    fun setCompleteClickable(clickable: Boolean) { completeClickable = clickable }
    fun setCompleteBtnClick(click: () -> Unit?) { completeBtnClick = click }
    fun setItemClick(click: (Any?, Int?) -> Unit?) { itemClick = click }
    /**
     * The list last passed to initData; items appended through setImageBarChecked are not added to
     * it here.
     */
    private var selectList: List<Item>? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {

        appInflate(R.layout.layout_preview_image_bar, true)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.previewImageRecycler).layoutManager = manager
        findViewById<RecyclerView>(R.id.previewImageRecycler).adapter = adapter
        findViewById<Button>(R.id.previewComplete).onSingleClick {
            if (completeClickable == true) {
                completeBtnClick?.invoke()
            }
        }
        // swallow clicks on the bar background
        findViewById<RelativeLayout>(R.id.previewImageBarBg).onSingleClick {

        }
        adapter.viewHolderConfig.setOnItemClickListener {
            // indexOf gives -1 when the model is missing from selectList, and the whole index is
            // null before initData runs.
            itemClick?.invoke(it, selectList?.indexOf(it))
        }
    }

    fun setBackGround(color: Int) {
        findViewById<RelativeLayout>(R.id.previewImageBarBg).setBackgroundColor(color)
    }

    fun setCompleteText(text: String) {
        findViewById<Button>(R.id.previewComplete).text = text
    }


    //选中预览页面的item背景
    fun getImageBarChecked(index: Int?) {
        index?.let {
            adapter.setCheckIndex(it)
            adapter.notifyDataSetChanged()
        }
    }

    //选中预览页面的item背景
    fun getImageBarChecked(data: String?) {
        data?.let {
            // TextUtils.equals compares the data strings null-safely; the first match wins and its
            // index becomes the highlight.
            for (item in adapter.modelList) {
                item as Item
                if (TextUtils.equals(item.data, data)) {
                    adapter.setCheckIndex(adapter.modelList.indexOf(item))
                    adapter.notifyDataSetChanged()
                    return
                }
            }
            // No item matched, so the highlight is cleared; a null data argument skips all of
            // this.
            adapter.setCheckIndex(null)
            adapter.notifyDataSetChanged()
        }

    }

    //选中或取消底部列表的item
    fun setImageBarChecked(item: Item?, album: Album? = null, showPosition: Int? = null) {
        item?.let {
            // Acts as a toggle keyed by data. With [A, B], passing C gives [A, B, C] highlighted
            // at 2 and numbered 0, 1, 2; passing A then gives [B, C] numbered 0, 1 with no
            // highlight.
            for (it in adapter.modelList) {
                it as Item
                if (TextUtils.equals(it.data, item.data)) {
                    adapter.setCheckIndex(null)
                    adapter.modelList.remove(it)
                    resetCheckNum()
                    adapter.notifyDataSetChanged()
                    return
                }
            }
            // album and showPosition are written onto the passed Item itself, so the caller's
            // object changes too.
            item?.album = album
            item?.showPosition = showPosition
            adapter.modelList.add(item)
            adapter.setCheckIndex(adapter.modelList.size - 1)
            resetCheckNum()
            adapter.notifyDataSetChanged()
            return
        }

    }

    private fun resetCheckNum() {
        for (item in adapter.modelList) {
            item as Item
            // checkedNum becomes the zero-based position; indexOf finds the first equal element,
            // so equal entries share the lower number.
            item.checkedNum = adapter.modelList.indexOf(item)
        }
    }

    fun initData(list: List<Item>?, checkIndex: Int? = null) {
        list?.let {
            selectList = it
            if (adapter.modelList.size > 0) {
                adapter.modelList.clear()
            }
            // The highlight index is set before the items are added, with one refresh afterwards;
            // a null list changes nothing.
            adapter.setCheckIndex(checkIndex)
            adapter.modelList.addAll(it)

            adapter.notifyDataSetChanged()
        }
    }

    fun openFileFilterView() {
        // Made visible first so the entry animation can be drawn; the animation runs 200 ms, and
        // isEnabled is false until it ends.
        visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.inputmethod_type_dialog)
        animation.duration = 200
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                isEnabled = true
            }

            override fun onAnimationStart(animation: Animation) {
                isEnabled = false
            }

        })
        startAnimation(animation)
    }

    fun closeFileFilterView() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.inputmethod_type_dialog_close)
        animation.duration = 200
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                isEnabled = true
                // Hidden only once the exit animation ends, so the slide out stays visible.
                visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {
                isEnabled = false
            }

        })
        startAnimation(animation)
    }


}
