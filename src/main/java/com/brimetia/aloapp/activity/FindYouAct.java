/*
 * Lets the user search other users by keyword and sends back the one tapped. onCreate puts an
 * empty adapter on the list. onEditorAction sends the trimmed keyword to findYouService and, when
 * an answer arrives, puts the results in the adapter. The progress bar shows while a search is
 * pending and hides on either outcome. onItemClick returns the chosen row, and onClick clears the
 * field or closes the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimetia.aloapp.BaseFragAct;
import com.brimetia.aloapp.R;
import com.brimetia.aloapp.adapter.FindYouAdapter;
import com.brimetia.aloapp.api.common.service.BaseService;
import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.beans.search.FindYouResult;
import com.brimetia.aloapp.beans.search.FindYouService;

import javax.inject.Inject;

import quavarix.android.framework.data.user.model.UserModel;

/**
 * Finds users by name; the user picked goes back to the caller under UserModel.TAG.
 */
public class FindYouAct extends BaseFragAct implements AdapterView.OnItemClickListener {

    @Inject
    FindYouService findYouService;

    EditText mSearchView;
    LinearLayout mSearchBar;
    TextView mCanceled;
    ListView mList;
    LinearLayout parentContainer;
    View statusBarLayout;
    ImageView mDeleteEdit;
    ProgressBar mEditProgress;

    private FindYouAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_you);
        // The adapter starts empty, so rows appear only after a search answers.
        adapter = new FindYouAdapter();
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * Only the keyboard's search action with a non-blank keyword starts a request; returning false
     * for anything else leaves the action to the editor. Each accepted search sends its own
     * request, and whichever answer arrives last fills the list.
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        String keyword = mSearchView.getText().toString().trim();
        if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(keyword)) {
            return false;
        }
        mEditProgress.setVisibility(View.VISIBLE);
        findYouService.searchUser(keyword).enqueue(new BaseService.ResultCallback<FindYouResult>() {
            @Override
            public void onData(FindYouResult data) {
                mEditProgress.setVisibility(View.GONE);
                adapter.clear();
                adapter.setData(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Result<FindYouResult> result) {
                // A failed search leaves the previous results in place; only the spinner is
                // hidden.
                mEditProgress.setVisibility(View.GONE);
            }
        });
        return true;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.find_you_delete_edit) {
            mSearchView.setText("");
        } else if (view.getId() == R.id.find_you_canceled) {
            // Cancel finishes without setResult, so the caller gets the default cancelled result
            // and no user.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The row at the tapped position is cast to UserModel, and the caller must read it under
        // the same TAG key.
        data.putExtra(UserModel.Companion.getTAG(), (UserModel) adapter.getItem(position));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
