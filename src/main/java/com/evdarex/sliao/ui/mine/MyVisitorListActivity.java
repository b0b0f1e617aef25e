/*
 * Hosts MessageItemFangKeFragment in fl_content under a titled action bar. The fragment is added
 * only on a fresh start, so a recreated activity keeps the fragment the manager restored instead
 * of stacking a second one. The activity listens on SelfRepository's event bus between
 * onViewCreated and onDestroyView, and closes itself when a self-user change leaves no local self
 * user.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.message.MessageItemFangKeFragment;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Who visited the own profile: hosts the visitors page under a title bar. Closes when the own user
 * is gone (logged out).
 */
public class MyVisitorListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_visitor_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_activity_user_visitor));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, MessageItemFangKeFragment.newInstance(null))
                    .commit();
        }
        SelfRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        // Any other change, such as an edited profile, keeps the screen open; only a missing local
        // user closes it.
        if (SelfRepository.getInstance().getSelfUserInfoFromLocal() == null) {
            finish();
        }
    }
}
