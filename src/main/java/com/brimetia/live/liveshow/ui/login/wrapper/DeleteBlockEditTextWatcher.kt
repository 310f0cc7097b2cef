/*
 * Lets a subclass remove a leading special block in one step when the user deletes text.
 * beforeTextChanged saves the text, and afterTextChanged compares lengths and checks the saved
 * text's prefix.
 */
package com.brimetia.live.liveshow.ui.login.wrapper

import android.text.Editable
import android.text.TextWatcher

/**
 * 连删EditText监听
 *
 */
abstract class DeleteBlockEditTextWatcher : TextWatcher {

    private var beforeS: CharSequence? = null

    /**
     * Each read calls onNeedSpecialBlock, so the check always uses the block the subclass supplies
     * at that moment; the backing field is never read.
     */
    private var blockString: String? = null
        get() = onNeedSpecialBlock()

    /* ==== 子类实现 ==== */
    abstract fun onNeedSpecialBlock(): String?

    abstract fun onSpecialBlockDeleted()

    /* ==== 内部实现区 ==== */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeS = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            // With no saved text the bound is 0, so nothing fires.
            if (s.length < beforeS?.length ?: 0) {
                // Fires for any shortening while the old text starts with the block,
                // case-sensitively: with block "@Ann ", going from "@Ann hi" to "@Ann h" also
                // fires.
                if (!blockString.isNullOrEmpty() && beforeS != null && beforeS!!.startsWith(
                        blockString!!, false
                    )
                ) {
                    // 通知delete事件
                    onSpecialBlockDeleted()
                }
            }
        }
    }
}
