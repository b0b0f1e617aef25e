/*
 * Shows a paged list of purchase log entries (WeChatBuLog.WxBuyLog) in a pull-to-refresh
 * RecyclerView. onViewCreated binds the views and calls initRv, which wires the refresh and
 * load-more callbacks, builds the row adapter and starts an automatic refresh. Both callbacks go
 * through getSelfCoinLogs, which fetches one page keyed by the lastId cursor and either replaces
 * or appends rows depending on isFirstPage. A refresh resets both fields so the list restarts from
 * the top. Row text holding a bracketed number is drawn by resolveDesc with a clickable link to
 * that user's home page.
 */
package com.evdarex.sliao.ui.mine;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SpanUtils;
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
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.SizeUtils;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

@SuppressLint("CheckResult")
public class WxBuyDetailActivity extends BaseActivity {
    private static final String NAME = "com.evdarex.sliao.ui.mine.WxBuyDetailActivity";

    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_coin_detail;
    }

    private SmartRefreshLayout refreshSRL;
    private RecyclerView detailRv;
    private BaseQuickAdapter<WeChatBuLog.WxBuyLog, BaseViewHolder> mAdapter;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Rows in a full page: a response with fewer rows than this ends paging, so load-more is
     * turned off.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Stays true until a non-empty page has been shown; it decides whether a response replaces the
     * adapter's rows or is appended to them.
     */
    private boolean isFirstPage = true;
    /**
     * Paging cursor passed to getWechatBuyList; null asks for the first page, otherwise it holds
     * the user id of the last row loaded.
     */
    private Long lastId = null;

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        refreshSRL = findViewById(R.id.srl_refresh);
        detailRv = findViewById(R.id.rv_detail);
        //初始化
        actionBar.setStyle(getString(R.string.app_activity_wechat_buy_list));
        initRv();
    }

    private void initRv() {
        //初始化下拉刷新

        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        refreshSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                getSelfCoinLogs();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                isFirstPage = true;
                // Clearing the cursor as well as the flag makes the next request start over and
                // replace every row, not append to the old ones.
                lastId = null;
                getSelfCoinLogs();
            }
        });
        //初始化recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        detailRv.setLayoutManager(layoutManager);
        //设置rv适配器
        mAdapter = new BaseQuickAdapter<WeChatBuLog.WxBuyLog, BaseViewHolder>(R.layout.app_item_coin_detail) {
            @Override
            protected void convert(@NotNull BaseViewHolder helper, WeChatBuLog.WxBuyLog item) {
                // A null item leaves the recycled row's views as they were.
                if (item != null) {
                    if(TextUtils.isEmpty(item.getUserId() + "")){
                        helper.setText(R.id.tv_desc, item.getUserId() + "");
                    }else{
                        // The user id is turned into text and handed to resolveDesc, which links
                        // it only if it contains a bracketed number and otherwise shows it as
                        // plain text.
                        resolveDesc(helper.getView(R.id.tv_desc), item.getUserId() + "");
                    }
                    helper.setText(R.id.tv_time, item.getCreateTime());
                    // Positive amounts show in blue with an explicit plus sign; zero and negatives
                    // show in pink as the bare number, so 5 renders "+5" and -3 renders "-3".
                    if (item.getIncome() > 0) {
                        helper.setText(R.id.tv_num, "+" + item.getIncome());
                        helper.setTextColor(R.id.tv_num, Color.parseColor("#3E9CFF"));
                    } else {
                        helper.setTextColor(R.id.tv_num, Color.parseColor("#FF8696"));
                        helper.setText(R.id.tv_num, String.valueOf(item.getIncome()));
                    }
                    // State 1 selects the credited label; any other state value shows the
                    // under-review label.
                    helper.setText(R.id.tv_remain, item.getState()==1?"已到账":"审核中");
                }

            }
        };
        detailRv.setAdapter(mAdapter);
        // autoRefresh fires onRefresh, so the first page loads through the same path as a
        // pull-down.
        refreshSRL.autoRefresh();

    }

    /**
     * Fetches one page after lastId, delivers it on the main thread and is disposed with the
     * activity's lifecycle, so no callback touches the views after the screen goes away.
     */
    private void getSelfCoinLogs() {

        //获取微信购买列表
        SelfRepository.getInstance().getWechatBuyList(lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(wxBuyLog -> {

                    // Both finish calls run on every response because the subscriber does not know
                    // whether a refresh or a load-more started it.
                    refreshSRL.finishRefresh(true);
                    refreshSRL.finishLoadMore(true);
                    List<WeChatBuLog.WxBuyLog> list = wxBuyLog.getLogs();
                    // An empty first page clears the rows; a later one leaves the rows and cursor as
                    // they are. The empty view is installed only when none has been set yet.
                    if(list.isEmpty()){
                        //空数据
                        if (isFirstPage) {
                            mAdapter.setList(list);
                        }
                        if (mAdapter.getEmptyLayout() == null || mAdapter.getEmptyLayout().getChildCount() == 0) {
                            mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                        }
                    }else {
                        if(isFirstPage){
                            isFirstPage = false;
                            mAdapter.setList(list);
                        }else {
                            mAdapter.addData(list);
                        }
                        // The last row's user id becomes the cursor for the next load-more.
                        lastId = list.get(list.size()-1).getUserId();
                    }
                    // Example: 20 rows keeps load-more enabled; 7 rows, or an empty page, sets
                    // no-more-data.
                    refreshSRL.setNoMoreData(!(list.size() >= PAGE_SIZE));
                }, throwable -> {
                    //错误信息
                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                    // A failed request stops the spinners without touching rows, cursor or flag,
                    // so the same page can be retried.
                    refreshSRL.finishRefresh(false);
                    refreshSRL.finishLoadMore(false);
                });

    }

    /**
     * 拿出中括号中的数字
     */
    private void resolveDesc(TextView tv, String text) {
        // Example: "abc[123]def" splits into "abc", "123" and "def", giving a clickable " 123 "
        // that opens user 123's home page between two plain parts.
        try {
            String[] s1 = text.split("\\[");
            String[] s2 = s1[1].split("]");
            long uid = Long.parseLong(s2[0]);
            SpanUtils.with(tv)
                    .append(s1[0])
                    .setForegroundColor(0xff242A38)
                    .setFontSize(SizeUtils.dp2px(this, 14), false)
                    .append(" " + s2[0] + " ")
                    .setForegroundColor(0xff429AFD)
                    .setFontSize(SizeUtils.dp2px(this, 14), false)
                    .setClickSpan(new ClickableSpan() { //设置点击事件
                        @Override
                        public void onClick(@NonNull View widget) {
                            //跳转到用户信息页面
                            RouterImpl.getInstance().toUserHomeActivity(WxBuyDetailActivity.this, uid);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // 可以去掉下划线
                        }
                    })
                    .append(s2[1])
                    .setForegroundColor(0xff242A38)
                    .setFontSize(SizeUtils.dp2px(this, 14), false)
                    .create();
        } catch (Exception e) {
            // Text with no "[", a non-numeric id, or nothing after "]" (where split drops the
            // trailing empty part, so s2[1] throws) lands here and is shown unchanged.
            e.printStackTrace();
            tv.setText(text);
        }

    }


}
