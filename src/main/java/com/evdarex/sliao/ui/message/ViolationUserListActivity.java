/*
 * Pages the ban list from MoLiaoRepository into a list that reuses the message row layout. pageNo
 * holds the last requested page: the first load and refresh ask for page 1, load-more increments
 * it first, and a failed load-more rolls it back so the next attempt asks for the same page. Page
 * 1 replaces the list and later pages append to it; a short page marks that no more data is left.
 * The empty view is attached only after the first load finishes.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanListBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

/**
 * The users banned for violations, twenty per page: refresh reloads page 1, load-more appends.
 */
public class ViolationUserListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;
    /**
     * Last page requested. The refresh and load-more listeners share it, and the error handler
     * checks it.
     */
    private int pageNo = 1;
    private SmartRefreshLayout mRefresh;
    /**
     * Rows reuse the message item layout; convert hides every message-only view so that only the
     * avatar, the name and the reason show.
     */
    private final BaseQuickAdapter<BanListBean.UserBean, BaseViewHolder> mAdapter = new BaseQuickAdapter<BanListBean.UserBean, BaseViewHolder>(R.layout.app_block_item_message) {
        @Override
        protected void convert(@NonNull BaseViewHolder holder, BanListBean.UserBean bean) {
            holder.setText(R.id.tv_name, bean.getNickname());
            holder.setText(R.id.tv_last_message, getString(R.string.app_message_violation_reason, bean.getReason()));
            ImageUtil.getInstance().loadAvatar(getContext(), bean.getAvatar(), holder.getView(R.id.iv_avatar), null);
            for (int id : new int[]{R.id.tv_time, R.id.tv_user_city, R.id.vw_unread, R.id.iv_pot, R.id.vw_online, R.id.tv_delete, R.id.tv_is_group, R.id.tv_top, R.id.iv_next_step}) {
                holder.getView(id).setVisibility(View.GONE);
            }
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
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_message_violation_title));
        mRefresh = findViewById(R.id.srl_refresh);
        mRefresh.setRefreshHeader(new ClassicsHeader(this));
        mRefresh.setRefreshFooter(new ClassicsFooter(this));
        // The assignment inside the call resets paging before page 1 is requested.
        mRefresh.setOnRefreshListener(layout -> load(pageNo = 1));
        // Pre-increment: after pages 1 and 2 have loaded, pageNo is 2 and this requests page 3.
        mRefresh.setOnLoadMoreListener(layout -> load(++pageNo));
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        load(pageNo);
    }

    private void load(int page) {
        MoLiaoRepository.getInstance().getBanList(page, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    mRefresh.finishRefresh();
                    mRefresh.finishLoadMore();
                    // Attached once, after the first response, so the placeholder cannot appear
                    // while the first page is still loading.
                    if (mAdapter.getEmptyLayout() == null) {
                        mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    List<BanListBean.UserBean> users = Arrays.asList(bean.getUsers());
                    if (page == 1) {
                        mAdapter.setList(users);
                    } else {
                        mAdapter.addData(users);
                    }
                    // A page with fewer than 20 users ends paging: 13 users turn load-more off,
                    // and exactly 20 leave it on.
                    mRefresh.setNoMoreData(users.size() < PAGE_SIZE);
                }, e -> {
                    // Only a failed load-more that is still the latest request rolls back. If page
                    // 3 fails while pageNo is 3, pageNo returns to 2; a failed refresh leaves it
                    // at 1.
                    if (page > 1 && page == pageNo) {
                        pageNo--;
                    }
                    CentralHub.getService(IToast.class).toastThrowable(e);
                });
    }
}
