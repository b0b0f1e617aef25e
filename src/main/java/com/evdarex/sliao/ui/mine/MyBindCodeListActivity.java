/*
 * Lists bind-code applications in pages of 20, with pull-to-refresh and auto-load-more. The pageNo
 * field is shared state. Refresh resets it to 1, load-more increments it before fetching, and
 * getListData's error path rolls back a failed load-more so the next attempt asks for the same
 * page. Page 1 replaces the adapter's list and later pages append, and a page shorter than
 * PAGE_SIZE marks the end. Each row reuses a message item layout, hiding unused views and showing
 * the status text on a colored tag. A long press on a row child opens a popup whose delete action
 * confirms in a dialog, calls the block-removal API and then re-requests the current pageNo.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.modules.base.user.block.Api;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindCodeListBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.BlackOptPopup;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MyBindCodeListActivity extends BaseActivity {
    private CustomActionBar mActionbar;
    private RecyclerView mViolationRV;
    private BaseQuickAdapter<BindCodeListBean.Item, BaseViewHolder> mCoinDetailAdapter;
    private SmartRefreshLayout refreshSRL;

    /**
     * This is the 1-based page last requested. It is written by the refresh and load-more
     * listeners and by the error rollback. getListData's parameter has the same name and shadows
     * it.
     */
    private int pageNo = 1;
    /**
     * Sent to the server as the page size. It is also the threshold for deciding that no more
     * pages exist.
     */
    private static final int PAGE_SIZE = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_bindcode_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.block_vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        refreshSRL = findViewById(R.id.block_refresh);
        mActionbar = findViewById(R.id.block_actionbar);
        mViolationRV = findViewById(R.id.block_rv_violation);

        mActionbar.setStyle("绑定申请列表");
        // The adapter must exist before the first request, because getListData's callbacks
        // dereference mCoinDetailAdapter.
        initRv();
        getListData(pageNo);//加载数据
    }

    private void initRv() {
        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        refreshSRL.setEnableAutoLoadMore(true);
        refreshSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The increment happens before the fetch. For example, with pageNo 3 a load-more
                // requests page 4, and if that fails the error handler sets the field back to 3.
                pageNo++;
                getListData(pageNo);//加载更多
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the result replace the list instead of appending to it.
                pageNo = 1;
                getListData(pageNo);//加载数据
            }
        });
        mViolationRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        (mCoinDetailAdapter = new BaseQuickAdapter<BindCodeListBean.Item, BaseViewHolder>(R.layout.app_block_item_message) {
            @Override
            protected void convert(BaseViewHolder holder, BindCodeListBean.Item item) {
                holder.setText(R.id.tv_name, item.getNickname());
                holder.setText(R.id.tv_last_message, "uid:" + item.getUserId());
                // The avatar is loaded only when the string is non-null and non-empty.
                if (item.getAvatar() != null && !StringUtils.isEmpty(item.getAvatar())) {
                    ImageUtil.getInstance().loadAvatar(getContext(), item.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar), null);
                }
                // These views belong to the shared message layout and have no meaning for an
                // application row, so each one is hidden.
                holder.getView(R.id.tv_time).setVisibility(View.GONE);
                holder.getView(R.id.tv_user_city).setVisibility(View.GONE);
                holder.getView(R.id.vw_unread).setVisibility(View.GONE);
                holder.getView(R.id.iv_pot).setVisibility(View.GONE);
                holder.getView(R.id.vw_online).setVisibility(View.GONE);
                // tv_delete serves as the status tag here, with text from getStatusStr and a
                // background chosen by the status code.
                holder.setText(R.id.tv_delete, item.getStatusStr());
                // Comparing from the literal side is null-safe. Status 1 gives green, -1 gives
                // red, and 0, null or any other value gives #FE9C67.
                if (Integer.valueOf(1).equals(item.getStatus())) {
                    holder.getView(R.id.tv_delete).setBackgroundColor(Color.parseColor("#4CAF50"));
                } else if (Integer.valueOf(-1).equals(item.getStatus())) {
                    holder.getView(R.id.tv_delete).setBackgroundColor(Color.RED);
                } else {
                    holder.getView(R.id.tv_delete).setBackgroundColor(Color.parseColor("#FE9C67"));
                }
                holder.getView(R.id.tv_is_group).setVisibility(View.GONE);
                holder.getView(R.id.tv_top).setVisibility(View.GONE);
                holder.getView(R.id.iv_next_step).setVisibility(View.GONE);
            }
        }).setOnItemChildLongClickListener((adapter, view, position) -> {
            BlockListBean.UserBean conversation = (BlockListBean.UserBean) adapter.getItem(position);
            if (conversation != null) {
                showMorePop(view, conversation);
            }
            // Returning true consumes the long press, whether or not an item was found.
            return true;
        });
        mViolationRV.setAdapter(mCoinDetailAdapter);
    }

    private void showMorePop(View view, BlockListBean.UserBean conversation) {
        if (conversation == null) {
            return;
        }
        BlackOptPopup reportSharePopup = new BlackOptPopup(view.getContext());
        // clickTop only dismisses the popup. clickDelete opens the confirmation dialog for the
        // captured user id and then dismisses the popup.
        reportSharePopup.setListener(new BlackOptPopup.MsgOptListener() {
            @Override
            public void clickTop() {
                reportSharePopup.dismiss();
            }

            @Override
            public void clickDelete() {
                deleteBlock(conversation.getUserId());
                Log.d("点击", "点击了删除~");
                reportSharePopup.dismiss();
            }
        });
        // Only the vertical window coordinate is used. For example, a view 300 px wide whose top
        // sits at y 800 passes 150 and 820 to showPopupWindow.
        int[] positions = new int[2];
        view.getLocationInWindow(positions);
        int x = positions[0];
        int y = positions[1];
        reportSharePopup.showPopupWindow(view.getWidth() / 2, y + 20);
    }

    private void deleteBlock(long userId) {
        // A confirmation dialog. Cancel dismisses it, and confirm runs the removal request for
        // userId.
        CommonWhiteDialog mCommonDialog = new CommonWhiteDialog(this);
        mCommonDialog.setContent("继续操作将该用户移出您的黑名单,移出后TA将可以继续与您交流。确定移出吗?");
        mCommonDialog.setOnDismissListener(dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        mCommonDialog.setCancelable(true);
        mCommonDialog.setConfirm(Utils.getApp().getString(R.string.app_common_confirm));
        mCommonDialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                // The loading indicator is shown before the request and hidden in doFinally, so it
                // clears on success, on error and on disposal.
                ILoading iLoading = CentralHub.getService(ILoading.class);
                iLoading.showLoading();
                // The request is disposed at ON_DESTROY. doFinally re-requests the current pageNo
                // whatever the outcome.
                Api.rmFromBlock(userId).observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            getListData(pageNo);
                            iLoading.hideLoading();
                        })
                        .doOnError(throwable -> {
                            CommonWhiteDialog iosdialog = new CommonWhiteDialog(MyBindCodeListActivity.this);
                            iosdialog.setTitle(R.string.app_apply_dialog_rm_block_title);
                            iosdialog.setContent("操作失败了");
                        }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyBindCodeListActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(aVoid -> {
                        }, CentralHub.getService(IToast.class)::toastThrowable);
                // The confirmation dialog closes right after subscribing, without waiting for the
                // request to finish.
                dialog.dismiss();
            }
        });
        mCommonDialog.show();
    }

    private void getListData(int pageNo) {
        // The request is disposed at ON_DESTROY. doFinally closes both the refresh and load-more
        // indicators, whichever one started the request. It also installs the empty layout once,
        // and BaseQuickAdapter shows it only while the data is empty.
        MoLiaoRepository.getInstance().getBindCodeApplyList(pageNo, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    refreshSRL.finishRefresh();
                    refreshSRL.finishLoadMore();
                    if (mCoinDetailAdapter.getEmptyLayout() == null || mCoinDetailAdapter.getEmptyLayout().getChildCount() == 0) {
                        mCoinDetailAdapter.setEmptyView(R.layout.app_block_empty);
                    }
                }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        result -> {
                            List<BindCodeListBean.Item> listApplys = result.getList();
                            // A null list is treated as empty so that setList, addData and the
                            // size check all work. An empty page 1 clears the list and lets the
                            // empty layout show.
                            if (listApplys == null) {
                                listApplys = new ArrayList<>();
                            }
                            if (pageNo == 1) {
                                mCoinDetailAdapter.setList(listApplys);
                            } else {
                                mCoinDetailAdapter.addData(listApplys);
                            }
                            // For example, with PAGE_SIZE 20, a full page of 20 leaves loading
                            // enabled, while a page of 7 or 0 marks no more data so the footer
                            // stops loading more.
                            refreshSRL.setNoMoreData(listApplys.size() < PAGE_SIZE);
                        }, throwable -> {
                            // The rollback applies only to load-more pages, and only if the field
                            // still holds the page that failed. For example, if page 4 fails while
                            // the field is 4, it becomes 3. If a refresh has meanwhile reset the
                            // field to 1, it is left at 1.
                            if (pageNo > 1 && MyBindCodeListActivity.this.pageNo == pageNo) {
                                MyBindCodeListActivity.this.pageNo--;
                            }
                            CentralHub.getService(IToast.class).toastThrowable(throwable);
                        });
    }
}
