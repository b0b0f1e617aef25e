/*
 * Lists the users the current account has blocked, 20 at a time, inside a pull-to-refresh layout,
 * and lets each one be removed after a confirmation dialog. The shared pageNo field ties the flow
 * together: refresh and a removal reset it to 1, load-more increments it, and a failed load-more
 * rolls it back. getBlockListData replaces the adapter rows for page 1 and appends them for later
 * pages. Removal can start from a row's delete button or from a long-press popup, and both paths
 * end in deleteBlock.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.BlackOptPopup;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

public class MyBlockListActivity extends BaseActivity {
    private CustomActionBar mActionbar;
    private RecyclerView mViolationRV;
    private SmartRefreshLayout refreshSRL;
    /**
     * Page most recently requested, starting at 1. The load-more, refresh, removal and error paths
     * all read or change it, so each change must keep it in step with what the adapter shows.
     */
    private int pageNo = 1;
    /**
     * Page size sent to the server, and also the threshold for deciding whether more pages exist:
     * a page shorter than 20 rows ends paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Adapter holding the blocked users. initRv must create it before any load finishes, because
     * getBlockListData's callbacks use it.
     */
    private BaseQuickAdapter<BlockListBean.UserBean, BaseViewHolder> mCoinDetailAdapter;

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        refreshSRL = findViewById(R.id.block_refresh);
        mActionbar = findViewById(R.id.block_actionbar);
        mViolationRV = findViewById(R.id.block_rv_violation);
        // The action bar's icon opens a dismissable tip dialog, and that dialog's callback only
        // closes it.
        mActionbar.setStyle(getString(R.string.app_app_apply_dialog_rm_block_list_title), R.mipmap.app_dialog_lucky_gift_explain,
                view -> {
                    CommonTipDialog dialog = new CommonTipDialog(this);
                    dialog.setTitle(R.string.app_apply_dialog_rm_block_title);
                    dialog.setContent(getString(R.string.app_app_apply_dialog_rm_block_tips));
                    dialog.setCancelable(true);
                    dialog.setListener(d -> {
                        if (d != null) {
                            d.dismiss();
                        }
                    });
                    dialog.show();
                });

        // initRv runs before the first request so the refresh layout and adapter exist when the
        // response arrives; the first load asks for page 1.
        initRv();
        getBlockListData(pageNo);

    }

    private void initRv() {//初始化recyclerview
        // Header and footer give the layout its pull-down refresh and pull-up load-more
        // indicators. Auto load-more calls onLoadMore when the list reaches its end.
        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        refreshSRL.setEnableAutoLoadMore(true);
        refreshSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request; if that page fails, getBlockListData's error
                // handler decrements it back.
                pageNo++;
                getBlockListData(pageNo);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down always restarts from page 1, which makes getBlockListData replace the
                // list instead of appending to it.
                pageNo = 1;
                getBlockListData(pageNo);
            }
        });
        mViolationRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));//设置rv为线性布局，方向为垂直方向
        // Rows use a shared message-item layout, so every unrelated view in it is hidden. Only the
        // name, the user id, the avatar and the remove button stay.
        mCoinDetailAdapter = new BaseQuickAdapter<BlockListBean.UserBean, BaseViewHolder>(R.layout.app_block_item_message) {
            @Override//复用
            protected void convert(@NonNull BaseViewHolder holder, BlockListBean.UserBean bean) {
                holder.setText(R.id.tv_name, bean.getNickname());
                holder.setText(R.id.tv_last_message, "uid:"+bean.getUserId());
                // Avatar is loaded only when a non-empty URL is present.
                if(bean.getAvatar()!=null&&!StringUtils.isEmpty(bean.getAvatar())) {
                    ImageUtil.getInstance().loadAvatar(getContext(), bean.getAvatar(), holder.getView(R.id.iv_avatar), null);
                }
                holder.getView(R.id.tv_time).setVisibility(View.GONE);
                holder.getView(R.id.tv_user_city).setVisibility(View.GONE);
                holder.getView(R.id.vw_unread).setVisibility(View.GONE);
                holder.getView(R.id.iv_pot).setVisibility(View.GONE);
                holder.getView(R.id.vw_online).setVisibility(View.GONE);
                holder.setText(R.id.tv_delete,R.string.app_remove_from_block);
                holder.getView(R.id.tv_is_group).setVisibility(View.GONE);
                holder.getView(R.id.tv_top).setVisibility(View.GONE);
                holder.getView(R.id.iv_next_step).setVisibility(View.GONE);
            }
        };


        // Long-press on the row content opens the remove popup. Returning true consumes the event.
        mCoinDetailAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            BlockListBean.UserBean conversation = mCoinDetailAdapter.getItem(position);
            if (conversation != null) {
                showMorePop(view, conversation);
            }

            return true;
        });

        // Child ids must be registered here for the adapter to dispatch the child click and
        // long-click listeners.
        mCoinDetailAdapter.addChildLongClickViewIds(R.id.cl_content);
        mCoinDetailAdapter.addChildClickViewIds(R.id.tv_delete);
        mCoinDetailAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Tapping the remove button goes through deleteBlock, which asks for confirmation
            // before any request is sent. A null item at that position is ignored.
            if (view.getId() == R.id.tv_delete) {
                BlockListBean.UserBean conversation = mCoinDetailAdapter.getItem(position);
                if(conversation==null)return;
                deleteBlock(conversation.getUserId());
            }
        });

        mViolationRV.setAdapter(mCoinDetailAdapter);

    }

    private void showMorePop(View view, BlockListBean.UserBean conversation) {//长按弹出操作菜单
        if (conversation == null) return;
        // Popup offers two actions: the top action only closes it, while delete hands the user id
        // to deleteBlock and then closes it.
        BlackOptPopup reportSharePopup = new BlackOptPopup(view.getContext());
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
        // Popup is placed at half the row's width horizontally and 20 pixels below the row's top
        // edge in window coordinates.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        reportSharePopup.showPopupWindow(view.getWidth()/2, y+20);
    }

    /**
     * Confirms removal, then calls the block-removal API. The list is reloaded from page 1 whether
     * the call succeeds or fails.
     */
    private void deleteBlock(long userid) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setContent("继续操作将该用户移出您的黑名单,移出后TA将可以继续与您交流。确定移出吗?");
        dialog.setOnDismissListener(dialog13 -> {
            if (dialog13 != null) {
                dialog13.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setConfirm(Utils.getApp().getString(R.string.app_common_confirm));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
            @Override
            public void onConfirm(@NonNull CommonWhiteDialog dialog) {
                // Loading indicator stays up until the request ends. The confirm dialog itself
                // closes right after subscribing, without waiting for the result.
                CentralHub.getService(ILoading.class).showLoading();
                Api.rmFromBlock(userid)//请求
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            // Resetting pageNo here makes the reload replace the adapter contents
                            // instead of appending to them.
                            pageNo = 1;
                            getBlockListData(pageNo);//移出后刷新
                            CentralHub.getService(ILoading.class).hideLoading();
                        })
                        .doOnError(e->{
                            // On failure a titled error dialog is shown. The error also reaches
                            // subscribe, so the toast service reports the throwable as well.
                            CommonWhiteDialog dialog1 = new CommonWhiteDialog(MyBlockListActivity.this);
                            dialog1.setTitle(R.string.app_apply_dialog_rm_block_title);
                            dialog1.setContent("操作失败了");
                            dialog1.show();
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyBlockListActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(r -> {
                        },
                                CentralHub.getService(IToast.class)::toastThrowable
                        );
                dialog.dismiss();
            }});
        dialog.show();
    }


    /**
     * Loads one page of blocked users: page 1 replaces the adapter list and any later page is
     * appended. The subscription is disposed when the activity is destroyed.
     */
    private void getBlockListData(int page) {
        MoLiaoRepository.getInstance().getBlockListBean(page,  PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Both indicators are stopped because this one method serves both refresh and
                    // load-more, and either may be running.
                    refreshSRL.finishRefresh();
                    refreshSRL.finishLoadMore();
                    // Empty view is installed only after a request ends, and only while no empty
                    // layout is set yet.
                    if (mCoinDetailAdapter.getEmptyLayout() == null || mCoinDetailAdapter.getEmptyLayout().getChildCount() == 0) {
                        mCoinDetailAdapter.setEmptyView(R.layout.app_block_empty);
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyBlockListActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                            List<BlockListBean.UserBean> list = Arrays.asList(bean.getUsers());
                            if (page == 1) {
                                mCoinDetailAdapter.setList(list);
                            } else {
                                mCoinDetailAdapter.addData(list);
                            }
                            // Example: a page of 20 rows leaves load-more enabled, while a page of
                            // 7 marks the end. If the last page holds exactly 20, the next request
                            // returns fewer rows and ends paging then.
                            refreshSRL.setNoMoreData(list.size() >= PAGE_SIZE ? false : true);
                        },
                        e -> {
                            // A failed load-more gives the page back so the next attempt requests it again.
                            if (page > 1 && pageNo == page) {
                                pageNo--;
                            }
                            // Every failure, on the first page or a later one, is reported through
                            // the toast service.
                            CentralHub.getService(IToast.class).toastThrowable(e);
                        }
                );
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen; every view looked up in onViewCreated comes from it.
        return R.layout.app_activity_block_list;
    }

    @Override
    protected int getStatusBarId() {
        // Status-bar view id within that layout.
        return R.id.block_vw_status;
    }


}
