/*
 * Edits a single profile spec value as free text. The title comes from profileSpecModel's name.
 * The right option passes the typed text to saveSpecItemData, the left option logs back and
 * closes, and the clear icon empties the field.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.os.Bundle
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.activity_nickname_change.*
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.view.TitleBarLayout

/**
 * 个人页面信息设置 输入框
 */
class ProfileEditTextActivity : BaseProfileSpecActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nickname_change)
        findViewById<TitleBarLayout>(R.id.nickNameChangeTitleBarLayout).setTitle(profileSpecModel?.name)

        bindEvent()
    }

    fun bindEvent() {
        findViewById<TitleBarLayout>(R.id.nickNameChangeTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
        findViewById<TitleBarLayout>(R.id.nickNameChangeTitleBarLayout).setRightOptionEvent {
            // The text is wrapped in a one-element list, which is the list shape saveSpecItemData
            // receives. An empty field is sent as an empty string.
            saveSpecItemData(
                arrayOf(
                    nicknameEditText.text.toString()
                ).toMutableList()
            )

        }
        // This only clears the input. Nothing is saved until the right option is pressed.
        findViewById<ImageView>(R.id.clearEditText).onSingleClick {
            nicknameEditText.text = null
        }

    }
}
