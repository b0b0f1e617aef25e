/*
 * Sets up a list adapter for invited users, then loads the invitation code and the first page of
 * invited users. These are two independent requests, both disposed on destroy. Each row shows the
 * avatar, name and invite time, and a click opens that user's home page. The share dialog opens
 * from the title-bar action and once when the activity is first created.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationUserListBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.widget.UserShareDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Invite friends: the own invitation code and the users who registered with it. The share dialog
 * opens with the screen and again from the title bar.
 */
public class UserShareActivity extends BaseActivity {
    /**
     * Page size of the single invited-user request. No further pages are requested, so the list
     * shows only what that one page returns.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_share;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_user_share_title), getString(R.string.app_user_share_menu), v -> showShare());
        TextView codeTV = findViewById(R.id.tv_invite_code);
        BaseQuickAdapter<MoLiaoInvitationUserListBean.ItemBean, BaseViewHolder> adapter = new BaseQuickAdapter<MoLiaoInvitationUserListBean.ItemBean, BaseViewHolder>(R.layout.app_item_mine_user_row) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MoLiaoInvitationUserListBean.ItemBean item) {
                // The image view comes from a recycled holder, so each bind loads the avatar of
                // the item now in that row.
                ImageUtil.getInstance().loadAvatar(UserShareActivity.this, item.getUser().getPortrait(), holder.getView(R.id.iv_avatar), null);
                holder.setText(R.id.tv_name, item.getUser().getShowName());
                // The item time is passed to millis2String, so it is read as milliseconds and
                // shown in that utility's default pattern.
                holder.setText(R.id.tv_detail, I18nUtil.formatString(getString(R.string.app_user_share_invited), TimeUtils.millis2String(item.getTime())));
            }
        };
        // getItem reads the adapter's current list, so the click opens the user of the item shown
        // at that position.
        adapter.setOnItemClickListener((a, view, position) ->
                RouterImpl.getInstance().toUserHomeActivity(this, adapter.getItem(position).getUser().getUserId()));
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        MoLiaoRepository.getInstance().getSelfInvitationCode()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> codeTV.setText(I18nUtil.formatString(getString(R.string.app_user_share_code), bean.getCode())),
                        CentralHub.getService(IToast.class)::toastThrowable);
        MoLiaoRepository.getInstance().getInvitationUserList(null, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // setList replaces whatever the adapter held before.
                    adapter.setList(bean.getItems());
                    // The empty view is set only when the returned page has no items.
                    if (bean.getItems().isEmpty()) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // savedInstanceState is null only on a first creation. A recreated activity skips this, so
        // a dialog the fragment manager restores is not shown a second time.
        if (savedInstanceState == null) {
            showShare();
        }
    }

    private void showShare() {
        // Each call adds a new dialog instance under the same tag.
        UserShareDialog.newInstance().show(getSupportFragmentManager(), "UserShareDialog");
    }
}
