/*
 * Shows a flat list of regions to pick from. onCreate uses the match settings held in
 * LocalStoreSettings when they carry a region list. Otherwise it asks the match service, saves the
 * answer back into LocalStoreSettings and lists it, with errors going to ResultErrorHandler.
 * showRegions flattens the region tree into Regions rows for LocationListAdapter.
 */
package com.brimetia.aloapp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimetia.aloapp.BaseFragAct;
import com.brimetia.aloapp.R;
import com.brimetia.aloapp.adapter.LocationListAdapter;
import com.brimetia.aloapp.beans.region.Regions;
import com.brimetia.live.liveshow.store.NetworkStore;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import quavarix.android.framework.data.common.model.RegionModel;
import quavarix.android.framework.data.user.model.MatchSettingResult;
import quavarix.android.framework.network.result.ResultDataHandler;
import quavarix.android.framework.network.result.ResultErrorHandler;
import quavarix.android.framework.storage.LocalStoreSettings;

/**
 * Picks a region from the region tree of the match settings (the stored ones, or the server's
 * when none are stored): a region with sub-regions is a header over them. The pick goes back to the caller as "region" (its code).
 */
public class LocationAct extends BaseFragAct {

    ListView listView;
    ImageView mBack;
    RelativeLayout mMenuBar;

    /**
     * Set only when the settings must be fetched, so it stays null on the stored path; onDestroy
     * disposes it.
     */
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        MatchSettingResult setting = LocalStoreSettings.INSTANCE.getMatchSettingResult().get();
        // Stored settings that have no region list count as missing and trigger a fetch.
        if (setting != null && setting.getRegions() != null) {
            showRegions(setting);
        } else {
            // Both arguments to userSettingMatch are null. ResultDataHandler unwraps the response,
            // and the result is observed on the main thread because showRegions sets the
            // ListView's adapter.
            request = new NetworkStore().getMatchService().userSettingMatch(null, null)
                    .map(new ResultDataHandler<MatchSettingResult>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Saving the fetched settings lets later opens of this screen skip the
                        // request.
                        LocalStoreSettings.INSTANCE.getMatchSettingResult().set(result);
                        showRegions(result);
                    }, t -> ResultErrorHandler.INSTANCE.handle(t, this, null, null));
        }
        mBack.setOnClickListener(v -> handleBackKey());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a late answer from calling showRegions after the activity is gone.
        if (request != null) {
            request.dispose();
        }
    }

    private void showRegions(MatchSettingResult setting) {
        List<Regions> regions = new ArrayList<>();
        // Checked again because a fetched result may carry no regions; the list is then empty.
        if (setting.getRegions() != null) {
            for (RegionModel region : setting.getRegions()) {
                // A region whose sub-list is null or empty becomes one row. Any other region
                // becomes its own row, followed by one row per direct child. Children of children
                // are not listed. For example, a region with two children yields three rows: the
                // parent, then each child.
                if (region.getRegions() == null || region.getRegions().isEmpty()) {
                    regions.add(new Regions(region.getCode(), region.getName()));
                } else {
                    // The parent row keeps its code, and its name gets a trailing space.
                    regions.add(new Regions(region.getCode(), region.getName() + " "));
                    for (RegionModel child : region.getRegions()) {
                        regions.add(new Regions(child.getCode(), child.getName()));
                    }
                }
            }
        }
        listView.setAdapter(new LocationListAdapter(this, regions));
    }
}
