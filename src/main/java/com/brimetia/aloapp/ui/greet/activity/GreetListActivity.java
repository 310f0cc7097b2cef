/*
 * Shows a two-tab pager of greetings, received on the first tab and sent on the second, under a
 * title bar with back and settings buttons. onCreate builds a fragment adapter and hands it, with
 * the two tab labels, to a ViewPagerTitleLayout that starts on tab 0. The adapter keeps its own
 * list of the fragments the pager is showing, so onResume can ask both to reload when the screen
 * is returned to. Each onStop posts a contact-list refresh event, and getCurrentFragmentName maps
 * the selected tab to a logging position.
 */
package com.brimetia.aloapp.ui.greet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.brimetia.aloapp.BaseFragAct;
import com.brimetia.aloapp.R;
import com.brimetia.aloapp.ui.base.BaseListFragment;
import com.brimetia.aloapp.ui.greet.fragment.GreetListFragment;
import com.brimetia.aloapp.ui.greet.fragment.SendGreetListFragment;
import com.brimetia.live.liveshow.event.chat.RefreshContactListEvent;
import com.brimetia.live.liveshow.ui.contact.activity.GreetSettingActivity;
import com.brimetia.live.liveshow.view.widget.TitleStyle;
import com.brimetia.live.liveshow.view.widget.ViewPagerTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import quavarix.android.framework.logger.actions.BackLogAction;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.util.ColorUtilsKt;
import quavarix.android.framework.util.StatusBarUtilKt;
import quavarix.android.framework.util.ViewPaddingUtilKt;

public class GreetListActivity extends BaseFragAct implements View.OnClickListener {

    @BindView(R.id.menu_bar)
    RelativeLayout mMenuBar;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.greetViewPagerTitleLayout)
    ViewPagerTitleLayout greetViewPagerTitleLayout;
    GreetFragmentAdapter fragmentAdapter;

    /**
     * Stays false until the first onResume has run, so the resume that directly follows onCreate
     * skips the refresh.
     */
    private boolean hasResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_greet_list);
        StatusBarUtilKt.setStatusBar(this,false, Color.WHITE);
        ViewPaddingUtilKt.setViewPaddingStatusBar(this,mMenuBar);
        fragmentAdapter = new GreetFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);

        List<String> tabStringList = new ArrayList<>();
        tabStringList.add(getString(R.string.receiver_greet));
        tabStringList.add(getString(R.string.send_greet));
        // Labels are added in the same order as the adapter's fragments, so index 0 is the
        // received list and 1 the sent list. The unselected colour is the selected one at 30%
        // alpha, and the final 0 selects the first tab.
        greetViewPagerTitleLayout.initViewPagerTitleData(new TitleStyle(tabStringList, 16f, 0xff404040,ColorUtilsKt.withAlpha(0xff404040,0.3f)), viewPager, 0);
    }


    /**
     * Opens this screen from the given activity and replaces the default transition with the
     * left_in and stop animations.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,GreetListActivity.class));
        activity.overridePendingTransition(R.anim.left_in,R.anim.stop);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh both tabs when coming back to this screen, but not on the first resume
        if (hasResumed) {
            // The bound 2 matches the two fragments the adapter creates, so adding a tab means
            // changing it too.
            for (int i = 0; i < 2; i++) {
                ( fragmentAdapter.fragments.get(i)).onRefresh();
            }
        }
        hasResumed = true;
    }

    @OnClick({R.id.back_view, R.id.greet_setting_view})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                BackLogAction.INSTANCE.logBack();
                finish();
                overridePendingTransition(R.anim.stop, R.anim.right_out);
                break;
            case R.id.greet_setting_view:
                GreetSettingActivity.Companion.starter(this);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when greet settings opens on top. Each time, a new
        // RefreshContactListEvent goes to the default EventBus.
        EventBus.getDefault().post(new RefreshContactListEvent());
    }

    class GreetFragmentAdapter extends FragmentPagerAdapter {

        private List<BaseListFragment> fragments = new ArrayList<>();

        /**
         * This list holds the fragment instances that the pager actually uses, including ones
         * restored by the FragmentManager, and getItem() hands out these same objects.
         */
        GreetFragmentAdapter(FragmentManager fm) {
            super(fm);
            // The order here fixes the page positions and must stay aligned with the tab labels
            // and getCurrentFragmentName.
            fragments.add(new GreetListFragment());
            fragments.add(new SendGreetListFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager can return a restored fragment instead of
            // calling getItem. Storing whatever comes back keeps the list pointing at the
            // instances actually on screen, which are the ones onResume refreshes.
            BaseListFragment fragment = (BaseListFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public SensorPosition getCurrentFragmentName() {
        // Any page other than 0 is reported as the sent list.
        return viewPager.getCurrentItem() == 0 ? SensorPosition.GreetListReceived: SensorPosition.GreetListSend;
    }
}
