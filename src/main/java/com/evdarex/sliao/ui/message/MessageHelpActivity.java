/*
 * Hosts the message help list as the only page of a ViewPager2; the action bar's clear button
 * passes its clicks to that page's clearAllMessage. mItemFragment is taken from fragments restored
 * by the fragment manager or set when the adapter creates page 0. Status-bar darkness follows that
 * fragment when it returns a non-null answer and the base activity in every other case.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

public class MessageHelpActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_message_help;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }
    // 新的访客相关改变需要更新红点需要的回调
    private final NewVisitorNumChangedAble numChangedAble = new NewVisitorNumChangedAble() {
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }
    };
    private CustomActionBar mActionbar;
    private MessageItemHelpFragment mItemFragment = null;
    private ViewPager2 mainVP;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        getActionBar();
        mActionbar = findViewById(R.id.actionbar);
        // The action bar shows the greet title with a clear icon whose clicks are throttled.
        mActionbar.setStyle(getString(R.string.app_message_greet), R.mipmap.app_clear_notice_message_black, new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                // mItemFragment is set when the adapter creates page 0 or when a saved page 0 is
                // restored; a click before that does nothing.
                if (mItemFragment != null)
                    mItemFragment.clearAllMessage(view);
            }
        });
        mainVP = findViewById(R.id.vp_main);
        // Picks up a page 0 fragment that the fragment manager has restored, so the clear button
        // still has a target even if createFragment does not run.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof MessageItemHelpFragment)
                mItemFragment = (MessageItemHelpFragment) restored;
        }
        mainVP.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position){
                    case 0:
                        // Page 0 is the only page the adapter uses, since getItemCount is 1; each
                        // page 0 it creates becomes the clear button's target.
                        mItemFragment = MessageItemHelpFragment.newInstance(numChangedAble);
                        return mItemFragment;
                }
                return new Fragment();
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        mainVP.setCurrentItem(0);
    }


    @Override
    public boolean isStatusBarDark() {
        // On page 0 a non-null answer from the fragment decides, TRUE giving true and FALSE giving
        // false; a null answer, a missing fragment or any other page falls back to the base
        // activity.
        if (mainVP.getCurrentItem()==0){
            if (mItemFragment!=null){
                if (mItemFragment.isStatusBarDark()==null){
                    return super.isStatusBarDark();
                }

            return Boolean.TRUE.equals(mItemFragment.isStatusBarDark());
            }
        }
        return super.isStatusBarDark();
    }

    @Override
    public void updateStatusBarDark() {
        // The fragment updates the status bar itself only when it gives a non-null darkness;
        // otherwise the base activity does.
        if (mainVP.getCurrentItem()==0){
            if (mItemFragment!=null){
                if (mItemFragment.isStatusBarDark()!=null){
                    mItemFragment.updateStatusBarDark();
                    return;
                }
            }
        }
        super.updateStatusBarDark();
    }
}
