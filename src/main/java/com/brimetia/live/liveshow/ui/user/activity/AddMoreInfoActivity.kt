/*
 * Lists the local user's non-primary profile specs that have no values yet as tappable rows, each
 * opening BaseProfileSpecActivity with that spec's type and item id. onCreate sets the layout and
 * wires the title bar back action, and onResume rebuilds the rows every time the screen comes back
 * into view.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.view.widget.AppItemLayout

import quavarix.android.framework.data.common.model.ProfileSpecListModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

class AddMoreInfoActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen from any Context, then applies the base class's transition for that
         * context.
         */
        fun starter(context: Context) {
            val intent = Intent(context, AddMoreInfoActivity::class.java)
            context.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_info)
        bindEvent()
    }


    override fun onResume() {
        super.onResume()
        (LocalStoreSettings.getLocalUser().value)?.also {
            createProfileSpecItem(it.profileSpecList)
        }
    }

    private fun createProfileSpecItem(profileSpecList: List<ProfileSpecListModel>?) {
        // Clearing first keeps repeated onResume calls from stacking duplicate rows.
        findViewById<LinearLayout>(R.id.addInfoLayout).removeAllViews()

        // Non-primary specs that have no value yet
        val list: ArrayList<ProfileSpecListModel> = arrayListOf()
        profileSpecList?.also {
            it.forEach { item ->
                if (!item.primary && item.valueList.isNullOrEmpty()) {
                    list.add(item)
                }
            }
        }

        list.forEachIndexed { index, item ->
            val layout = AppItemLayout(this)
            layout.titleText = item.name
            layout.contentText = null
            // Draws a divider under every row except the last. For example, with three rows,
            // indices 0 and 1 get a line and index 2 does not.
            layout.bottomLine = index != list.lastIndex
            layout.setBackgroundColor(Color.WHITE)
            findViewById<LinearLayout>(R.id.addInfoLayout).addView(layout)
            layout.onSingleClick {
                BaseProfileSpecActivity.start(this@AddMoreInfoActivity, item.type, item.itemId)
            }

        }


    }

    fun bindEvent() {
        findViewById<TitleBarLayout>(R.id.addMoreInfoTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
    }
}
