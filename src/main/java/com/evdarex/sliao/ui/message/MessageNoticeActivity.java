/*
 * Lists system notices as HTML-rendered text, with pull-to-refresh turned off. The list is filled
 * from NotifyRepository once on creation and again on every added-notice event. Each fill also
 * marks the notices as read, so notices that arrive while the screen is open are read at once. The
 * event subscription spans onViewCreated to onDestroyView.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.event.ResolvedSystemNotifyAddedEvent;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The system notices (rich text), newest first; opening the screen reads them all.
 */
public class MessageNoticeActivity extends BaseActivity {
    /**
     * Field-initialised adapter on the platform simple_list_item_1 row; convert parses each string
     * as HTML into text1.
     */
    private final BaseQuickAdapter<String, BaseViewHolder> mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, String content) {
            holder.setText(android.R.id.text1, Html.fromHtml(content));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_message_list_screen;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_message_notice_title));
        ((SmartRefreshLayout) findViewById(R.id.srl_refresh)).setEnableRefresh(false);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        // Calls the handler directly for the first fill. It ignores its argument, so passing null
        // works.
        onSystemNotifyAdded(null);
        NotifyRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        NotifyRepository.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotifyAdded(ResolvedSystemNotifyAddedEvent event) {
        // setList replaces the whole list each time instead of appending.
        mAdapter.setList(NotifyRepository.getInstance().getSystemNotices());
        // Runs on every fill, so marking as read always follows showing the list.
        NotifyRepository.getInstance().markSystemNoticeReaded();
    }
}
