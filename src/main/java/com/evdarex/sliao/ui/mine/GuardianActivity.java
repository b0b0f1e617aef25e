/*
 * Lists the users guarding the self user in a RecyclerView. The adapter is built and attached
 * first, then one request for page 1 of the self user's guard list fills it. Each row shows an
 * avatar, "rank. name" and a formatted line of intimacy and days, and tapping a row routes to that
 * user's home by user id. The request is bound to ON_DESTROY so it is disposed with the activity;
 * an error is shown as a toast and leaves the list empty.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoGuardListBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The users who guard the own user, closest first: rank, name, intimacy and days together. A row
 * opens that user's home.
 */
public class GuardianActivity extends BaseActivity {
    /**
     * Rows per request. Only page 1 is ever requested, so at most this many guardians are asked
     * for and no further pages load.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_mine_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_guardian_title));
        BaseQuickAdapter<MoLiaoGuardListBean.ItemBean, BaseViewHolder> adapter = new BaseQuickAdapter<MoLiaoGuardListBean.ItemBean, BaseViewHolder>(R.layout.app_item_mine_user_row) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MoLiaoGuardListBean.ItemBean item) {
                // item.getUser() is dereferenced for the avatar, the name and, on click, the user
                // id, so each item is expected to carry its user.
                ImageUtil.getInstance().loadAvatar(GuardianActivity.this, item.getUser().getPortrait(), holder.getView(R.id.iv_avatar), null);
                // The rank comes from the item, not from the row position; rank 3 with the name A
                // renders as "3. A".
                holder.setText(R.id.tv_name, item.getRank() + ". " + item.getUser().getShowName());
                holder.setText(R.id.tv_detail, I18nUtil.formatString(getString(R.string.app_guardian_item),
                        item.getIntimacy().getIntimacy(), item.getIntimacy().getDays()));
            }
        };
        adapter.setOnItemClickListener((a, view, position) ->
                RouterImpl.getInstance().toUserHomeActivity(this, adapter.getItem(position).getUser().getUserId()));
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // The self user is read from the local store. Without it there is no id to query, so the
        // screen closes before any request is made, leaving the adapter wired but empty.
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (self == null) {
            finish();
            return;
        }
        MoLiaoRepository.getInstance().getGuardUsers(self.getUserId(), 1, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    adapter.setList(bean.getItems());
                    // The empty layout is installed only for an empty reply; a failed request
                    // shows a toast and a blank list instead.
                    if (bean.getItems().isEmpty()) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
