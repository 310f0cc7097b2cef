/*
 * Lets the user search for a place and sends back the one tapped. A search with no name runs as
 * soon as the screen opens. Each keyboard search replaces the request in flight, and its results
 * go straight into LocationForFeedAdapter. Focus on the field shows the cancel and clear controls,
 * and back and cancel both leave through handleBackKey.
 */
package com.brimetia.aloapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimetia.aloapp.BaseFragAct;
import com.brimetia.aloapp.R;
import com.brimetia.aloapp.adapter.LocationForFeedAdapter;
import com.brimetia.live.liveshow.store.NetworkStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import quavarix.android.framework.data.location.Location;
import quavarix.android.framework.network.result.ListResult;
import quavarix.android.framework.network.result.ResultDataHandler;
import quavarix.android.framework.network.result.ResultErrorHandler;

/**
 * Picks a place for a post from the server's venue search; the place goes back to the caller as
 * its Location.
 */
public class LocationForFeedAct extends BaseFragAct implements AdapterView.OnItemClickListener {

    ListView mList;
    ImageView mBack;
    EditText mSearch;
    ImageView mDeleteImg;
    TextView mCanceled;
    FrameLayout mListCover;
    View statusBarLayout;
    RelativeLayout mMenuBar;

    private LocationForFeedAdapter adapter;
    /**
     * The single request in flight: search disposes it before starting another, and onDestroy
     * disposes it at the end.
     */
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_for_feed);
        // Made with null locations, so the list stays empty until the first search answers.
        adapter = new LocationForFeedAdapter(this, null);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
        // The first search sends a null name, the same value a blank query sends later.
        search(null);
    }

    private void search(String name) {
        // Disposing the older request keeps a slow answer to an earlier query from overwriting
        // newer results.
        if (request != null) {
            request.dispose();
        }
        // Every argument to location but the name is null. ResultDataHandler unwraps the
        // ListResult, and the list is set on the main thread.
        request = new NetworkStore().getLocationService().location(name, null, null, null, null, null)
                .map(new ResultDataHandler<ListResult<Location>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> adapter.setLocations(result.getList()), t -> ResultErrorHandler.INSTANCE.handle(t, this, null, null));
    }

    public void onClick(View view) {
        int id = view.getId();
        // The back text and the cancel control behave the same, both going through handleBackKey.
        if (id == R.id.location_feed_back_tv || id == R.id.location_canceled) {
            handleBackKey();
        } else if (id == R.id.location_delete_edit) {
            // Only the text is cleared; the list keeps its last results until the next search.
            mSearch.setText("");
        }
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // A blank or whitespace-only query is sent as null, so searching with an empty field
        // repeats the opening request.
        String name = mSearch.getText().toString().trim();
        search(TextUtils.isEmpty(name) ? null : name);
        return true;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // The cancel and clear controls show and hide together with the field's focus.
        mCanceled.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        mDeleteImg.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The caller must read the Location back under the key Location.class.getSimpleName().
        data.putExtra(Location.class.getSimpleName(), (Location) adapter.getItem(position));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a pending search from setting locations on the adapter after the screen is gone.
        if (request != null) {
            request.dispose();
        }
    }
}
