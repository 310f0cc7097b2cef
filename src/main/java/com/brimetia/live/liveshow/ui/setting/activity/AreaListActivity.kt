/*
 * Lets the user pick a region from a grouped list and reports the choice through a sticky
 * ChooseAreaResultEvent. starter packs the MatchSettingResult and the caller's selected region
 * into the Intent. A tapped region is posted before finishing, and leaving by either back path
 * goes through postEmpty.
 */
package com.brimetia.live.liveshow.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.setting.adapter.AreaListAdapter
import com.brimetia.live.liveshow.ui.setting.event.ChooseAreaResultEvent
import com.brimetia.live.liveshow.ui.setting.viewmodel.TitleViewModel
import kotlinx.android.synthetic.main.activity_area_list.*
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.common.model.RegionModel
import quavarix.android.framework.data.user.model.MatchSettingResult
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.util.setViewPaddingStatusBar

class AreaListActivity : BaseActivity() {


    companion object {
        private const val SelectedRegion = "SelectedRegion"

        fun starter(context: Context, matchSettingResult: MatchSettingResult, selectedRegion: String) {
            val intent = Intent(context, AreaListActivity::class.java)
                    .apply {
                        putModel(matchSettingResult)
                        putExtra(SelectedRegion, selectedRegion)
                    }
            context.startActivity(intent)
            overridePendingTransition(context)
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_list)

        setViewPaddingStatusBar(this, titleBarLayout)

        // Header rows are TitleViewModel items, so only RegionModel taps post a result and close.
        val mAreaListAdapter = AreaListAdapter()
        mAreaListAdapter.viewHolderConfig.setOnItemClickListener {
            if (it is RegionModel) {
                EventBus.getDefault().postSticky(ChooseAreaResultEvent(it))
                finish()
            }
        }

        // Flattens two levels into one list: for group A with [a1, a2] and group B with null
        // regions, the list is Title(A), a1, a2, Title(B).
        intent.getModel(MatchSettingResult::class.java)?.regions?.forEach {
            mAreaListAdapter.modelList.add(TitleViewModel(it.name))
            it.regions?.let { regionModels ->
                mAreaListAdapter.modelList.addAll(regionModels)
            }
        }

        onSingleClick(backImageView) {
            postEmpty()
            finish()
        }


        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@AreaListActivity)
            adapter = mAreaListAdapter
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        postEmpty()
    }

    /**
     * A null region is posted only when the caller had no selection; otherwise nothing is posted
     * and the caller keeps its region.
     */
    private fun postEmpty() {
        val selectedRegion = intent.getStringExtra(SelectedRegion)
        if (selectedRegion.isNullOrEmpty()) {
            EventBus.getDefault().postSticky(ChooseAreaResultEvent(null))
        }
    }

}
