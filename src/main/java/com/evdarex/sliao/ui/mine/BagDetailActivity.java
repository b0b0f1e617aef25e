/*
 * Lists the user's bag usage log in a pull-to-refresh, load-more list, paged by a cursor. A
 * refresh clears the cursor and sets the first-page flag. Each response either replaces or appends
 * rows and moves the cursor to the last row's id, and a short page marks the end of the data. Each
 * row shows a description, time, signed amount and remaining count. A bracketed user id inside a
 * description becomes a link to that user's home page.
 */
package com.evdarex.sliao.ui.mine;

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
import com.blankj.utilcode.util.TimeUtils;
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
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.jsoup.internal.StringUtil;

public class BagDetailActivity extends BaseActivity {
    /**
     * A response with fewer rows than this is treated as the last page.
     */
    private final int PAGE_SIZE = 20;
    private SmartRefreshLayout refreshSRL;
    private RecyclerView detailRv;
    private BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> mAdapter;
    /**
     * True until a non-empty page has been shown, and it decides replace versus append. An empty
     * first response leaves it true.
     */
    private boolean isFirstPage = true;
    /**
     * The paging cursor. Null asks for the newest page; otherwise it holds the id of the last row
     * shown.
     */
    private Long lastId = null;
    private int coinId;
    private String title;
    private static final String NAME = "com.evdarex.sliao.ui.mine.BagDetailActivity";


    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_bag_detail;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar mActionbar = findViewById(R.id.actionbar);
        refreshSRL = findViewById(R.id.srl_refresh);
        detailRv = findViewById(R.id.rv_detail);
        mActionbar.setStyle("背包使用记录");
        initRv();
    }


    private void initRv() {
        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        // Both gestures call getSelfCoinLogs. Only refresh resets the cursor, so load-more
        // continues from lastId.
        refreshSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getSelfCoinLogs();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isFirstPage = true;
                lastId = null;
                getSelfCoinLogs();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        detailRv.setLayoutManager(linearLayoutManager);
        mAdapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_coin_detail) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, LogsBean.LogBean item) {
                // When a row has no description, its transaction name is shown instead.
                if (TextUtils.isEmpty(item.getDesc())) {
                    helper.setText(R.id.tv_desc, item.getTransactionName());
                } else {
                    resolveDesc(helper.getView(R.id.tv_desc), item.getDesc());
                }
                helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getTime(), getString(R.string.app_coin_detail_item_time)));
                // Positive amounts get a plus sign and blue text. Zero and negative amounts appear
                // as-is in pink: 5 shows as "+5", -3 as "-3" and 0 as "0".
                if (item.getNum() > 0) {
                    helper.setText(R.id.tv_num, "+" + item.getNum());
                    helper.setTextColor(R.id.tv_num, Color.parseColor("#3E9CFF"));
                } else {
                    helper.setTextColor(R.id.tv_num, Color.parseColor("#FF8696"));
                    helper.setText(R.id.tv_num, String.valueOf(item.getNum()));
                }
                String bagName = "";
                // A null or blank name adds no prefix. Otherwise the name is wrapped in brackets
                // before the remaining-count text.
                if (item.getName()!=null&&!StringUtil.isBlank(item.getName())) bagName = "["+item.getName()+"]";
                helper.setText(R.id.tv_remain, bagName + I18nUtil.formatString(getString(R.string.app_coin_detail_item_remain), item.getAfterNum()));
            }
        };
        detailRv.setAdapter(mAdapter);
        // autoRefresh fires onRefresh, which performs the first load.
        refreshSRL.autoRefresh();
    }


    private void getSelfCoinLogs() {
        // AutoDispose with from(this) disposes the request at the lifecycle event that matches the
        // current one, so a late response does not touch destroyed views.
        SelfRepository.getInstance().getSelfBagLogs(lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                        .from(this)))
                .subscribe(logs -> {
                    // Both finish calls run because either gesture could have started the request.
                    refreshSRL.finishRefresh(true);
                    refreshSRL.finishLoadMore(true);
                    List<LogsBean.LogBean> logList = logs.getLogs();
                    if (logList.isEmpty()) {
                        // An empty first page clears any earlier rows. An empty later page leaves
                        // the rows already loaded in place.
                        if (isFirstPage) {
                            mAdapter.setList(logList);
                        }
                        // The empty view is installed only if none exists yet, so repeated empty
                        // responses do not inflate it again.
                        if (mAdapter.getEmptyLayout() == null || mAdapter.getEmptyLayout().getChildCount() == 0) {
                            mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                        }
                    } else {
                        if (isFirstPage) {
                            isFirstPage = false;
                            mAdapter.setList(logList);
                        } else
                            mAdapter.addData(logList);
                        // The cursor advances to the id of the last row received, and the next
                        // load-more asks for rows after it.
                        lastId = logList.get(logList.size() - 1).getId();
                    }
                    // A page of 20 rows allows another load; 13 rows or 0 rows stop further
                    // loading.
                    refreshSRL.setNoMoreData(logList.size() < PAGE_SIZE);
                }, throwable -> {
                    // On error, the cursor and first-page flag are unchanged, so the next gesture
                    // repeats the same page request.
                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                    refreshSRL.finishRefresh(false);
                    refreshSRL.finishLoadMore(false);
                });
    }

    /**
     * Splits the description around the first bracketed number and styles it. For example, "gift
     * from [1024] x1" becomes "gift from " in dark text, " 1024 " in blue and clickable, then "
     * x1" in dark text.
     */
    private void resolveDesc(TextView textView, String content) {
        try {
            String[] split = content.split("\\[");
            String[] split1 = split[1].split("]");
            // A non-numeric value inside the brackets throws here, and the catch shows the raw
            // text instead.
            long uid = Long.parseLong(split1[0]);
            SpanUtils.with(textView).append(split[0])
                    .setForegroundColor(Color.parseColor("#242A38"))
                    .setFontSize(SizeUtils.dp2px(this, 14), false)
                    .append(" " + split1[0] + " ")
                    .setForegroundColor(Color.parseColor("#429AFD"))
                    .setFontSize(SizeUtils.dp2px(this, 14), false)
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            RouterImpl.getInstance().toUserHomeActivity(BagDetailActivity.this, uid);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    }).append(split1[1])
                    .setForegroundColor(Color.parseColor("#242A38"))
                    .setFontSize(SizeUtils.dp2px(this, 14), false)
                    .create();
        } catch (Exception e) {
            // The same fallback covers a description with no "[" at all, because split[1] does not
            // exist.
            e.printStackTrace();
            textView.setText(content);
        }

    }

}
