/*
 * Shows a paged ledger of one coin's transactions, with optional filters for transaction category
 * and for a start and end date, plus a total for the filtered range. onViewCreated builds the
 * category picker and the date pickers. initRv wires the list and pull-to-refresh, and its first
 * automatic refresh triggers the initial load. Every filter change, refresh and load-more goes
 * through getSelfCoinLogs. That method compares the requested filters with the last successful
 * ones to decide whether to restart paging from the top or to append the page after lastId. On
 * each call it also requests the filtered sum separately.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.contrarywind.interfaces.IPickerViewData;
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
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinLogsSum;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.model.Transaction;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.TimeUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CoinDetailActivity extends BaseActivity {

    /**
     * Extra keys are prefixed with the class name so they do not collide with other extras in the
     * same bundle.
     */
    private static final String NAME = "com.evdarex.sliao.ui.mine.CoinDetailActivity";
    private static final String EXT_COIN_ID = NAME + ".coin_id";
    private static final String EXT_TITLE = NAME + ".title";
    /**
     * Requested page size; a response shorter than this marks the end of the list.
     */
    private final int PAGE_SIZE = 15;
    private int coinId;
    private RecyclerView detailRv;
    private BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> mAdapter;
    /**
     * True until a non-empty page arrives after a reset; decides whether results replace the list
     * or are appended to it.
     */
    private boolean isFirstPage = true;
    /**
     * Cursor for the next page: the id of the last row received, or null to fetch from the start.
     */
    private Long lastId = null;
    /**
     * Picker entries in display order; index 0 is the catch-all entry with value "-1", and the
     * picker callback indexes this list directly.
     */
    List<SxItemBean> sxItemBeanList = new ArrayList<>();
    /**
     * Filters used by the last successful request; getSelfCoinLogs compares the current filters
     * against these to detect a change and restart paging. lastCategory holds null rather than
     * "-1" for the catch-all.
     */
    private String lastCategory = null;
    private String lastStartTime = null;
    private String lastEndTime = null;
    /**
     * Current date bounds as yyyy-MM-dd strings, or null when unset; written by modifyStart and
     * modifyEnd.
     */
    private String startTime = null;
    private String endTime = null;
    private TextView tv_letter_sum;
    private LinearLayout ll_sx;
    private LinearLayout letterPriceLL;
    private OptionsPickerView<SxItemBean> options;
    private LinearLayout ll_letter_time;
    private LinearLayout ll_letter_end;
    private SmartRefreshLayout refreshSRL;
    private String title;
    private LinearLayout ll_letter_sum;


    /**
     * Builds the extras that initBeforeView reads; both keys are expected there.
     */
    public static Bundle createBundle(int coinId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_COIN_ID, coinId);
        bundle.putString(EXT_TITLE, title);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_coin_detail;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        coinId = savedInstanceState.getInt(EXT_COIN_ID);
        title = savedInstanceState.getString(EXT_TITLE);
    }

    @Override
    protected void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXT_COIN_ID, coinId);
        outState.putString(EXT_TITLE, title);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionbar = findViewById(R.id.actionbar);
        refreshSRL = findViewById(R.id.srl_refresh);
        detailRv = findViewById(R.id.rv_detail);
        // Transaction values allowed in the filter; Transaction constants whose value is not
        // listed here are left out of the picker.
        List<Integer> list = Arrays.asList(2, 3, 4, 5, 21, 22, 25, 26, 32, 33, 35, 36, 37, 41, 42, 44, 49, 50, 51,
                52, 53, 54, 55, 61, 62, 63, 64, 65, 66, 69, 70, 71, 72, 73, 74, 888);
        // The catch-all entry comes first so that the default selection, index 0, means no
        // category filter.
        SxItemBean itemBean = new SxItemBean("-1", "全部");
        sxItemBeanList.add(itemBean);
        for (Transaction transaction : Transaction.values()) {
            if (list.contains(transaction.getValue())) {
                SxItemBean bean = new SxItemBean("" + transaction.getValue(), transaction.getDesc());
                sxItemBeanList.add(bean);
            }
        }
        TextView tv_letter_price = findViewById(R.id.tv_letter_price);
        // options1 is the selected index into sxItemBeanList, whose order matches the list passed
        // to setPicker.
        options = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            SxItemBean tx = sxItemBeanList.get(options1);
            sx(tx.getValue());
            if (tv_letter_price != null) {
                tv_letter_price.setText(tx.getDesc());
            }
        })//设置item数量
                .setItemVisibleCount(10)//设置item初始化显示坐标
                .setSelectOptions(0)
                .build();
        options.setPicker(sxItemBeanList);
        ll_sx = findViewById(R.id.ll_sx);
        letterPriceLL = findViewById(R.id.ll_letter_price);
        ll_letter_time = findViewById(R.id.ll_letter_time);
        ll_letter_end = findViewById(R.id.ll_letter_end);
        tv_letter_sum = findViewById(R.id.tv_letter_sum);
        ll_letter_sum = findViewById(R.id.ll_letter_sum);
        // The category filter row and the sum row are shown only for coin id 2; for other coins
        // the sum is still requested but its row stays hidden.
        if (coinId == 2) {
            ll_sx.setVisibility(View.VISIBLE);
            ll_letter_sum.setVisibility(View.VISIBLE);
        } else {
            ll_sx.setVisibility(View.GONE);
            ll_letter_sum.setVisibility(View.GONE);
        }
        actionbar.setStyle(title);
        letterPriceLL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                options.show();
            }
        });
        TextView tv_letter_time = findViewById(R.id.tv_letter_time);
        TextView tv_letter_end = findViewById(R.id.tv_letter_end);

        // Lower bound for both date pickers: one month before this screen was created, computed
        // once here. The upper bound is taken fresh on each click.
        Calendar startCalendar = Calendar.getInstance();
        Date date = new Date();
        startCalendar.setTime(date);
        startCalendar.add(Calendar.MONTH, -1);

        ll_letter_time.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Day-precision picker; confirming sets the start date, cancelling clears it, and
                // either way the list reloads.
                TimePickerView build = new TimePickerBuilder(CoinDetailActivity.this
                        , (date, view) -> modifyStart(date)).setType(new boolean[]{true, true,
                        true, false, false, false}).setRangDate(startCalendar, Calendar.getInstance()).addOnCancelClickListener((ThrottleClickListener) view6 -> {
                    modifyStart(null);
                }).build();
                // Opens on the start date currently shown, or on today when none is set.
                String time = TextUtils.isEmpty(tv_letter_time.getText().toString()) ? TimeUtils.date2String(new Date(), "yyyy-MM-dd") : tv_letter_time.getText().toString();
                build.setDate(TimeUtil.getStringToCalendar(time));
                build.show();
            }
        });
        ll_letter_end.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Same as the start picker, but bound to the end date and to modifyEnd.
                TimePickerView build = new TimePickerBuilder(CoinDetailActivity.this
                        , (date, view) -> modifyEnd(date)).setType(new boolean[]{true, true,
                        true, false, false, false}).addOnCancelClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        modifyEnd(null);
                    }
                }).setRangDate(startCalendar, Calendar.getInstance()).build();
                String time = TextUtils.isEmpty(tv_letter_end.getText().toString()) ? TimeUtils.date2String(new Date(), "yyyy-MM-dd") : tv_letter_end.getText().toString();
                build.setDate(TimeUtil.getStringToCalendar(time));
                build.show();
            }
        });
        initRv();
    }

    /**
     * Stores the chosen start date, or clears it for null, then reloads with the last category.
     * getSelfCoinLogs sees that startTime differs from lastStartTime and restarts from the first
     * page. If the text view is missing, the reload still runs but startTime stays unchanged.
     */
    private void modifyStart(Date date) {
        TextView tv_letter_time = findViewById(R.id.tv_letter_time);
        if (tv_letter_time != null) {
            if (date == null) {
                tv_letter_time.setText("");
                startTime = null;
            } else {
                startTime = TimeUtils.date2String(date, "yyyy-MM-dd");
                tv_letter_time.setText(TimeUtils.date2String(date, "yyyy-MM-dd"));
            }
        }
        getSelfCoinLogs(lastCategory);
    }

    /**
     * Mirror of modifyStart for the end date.
     */
    private void modifyEnd(Date date) {
        TextView tv_letter_end = findViewById(R.id.tv_letter_end);
        if (tv_letter_end != null) {
            if (date == null) {
                tv_letter_end.setText("");
                endTime = null;
            } else {
                endTime = TimeUtils.date2String(date, "yyyy-MM-dd");
                tv_letter_end.setText(TimeUtils.date2String(date, "yyyy-MM-dd"));
            }
        }
        getSelfCoinLogs(lastCategory);
    }

    /**
     * Loads for the picked category value; the catch-all "-1" is passed through and handled in
     * getSelfCoinLogs.
     */
    private void sx(String value) {
        getSelfCoinLogs(value);
    }

    /**
     * 刷新
     */
    private void initRv() {
        refreshSRL.setRefreshHeader(new ClassicsHeader(this));
        refreshSRL.setRefreshFooter(new ClassicsFooter(this));
        refreshSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Reuses the last successful category, so with unchanged filters lastId is kept
                // and the next page is appended.
                getSelfCoinLogs(lastCategory);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears the cursor and category so the request starts over with no category
                // filter; the date filters are kept.
                isFirstPage = true;
                lastId = null;
                lastCategory = null;
                getSelfCoinLogs();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        detailRv.setLayoutManager(layoutManager);
        mAdapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_coin_detail) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, LogsBean.LogBean logBean) {
                // Rows without a desc show the transaction name; otherwise resolveDesc may render
                // a clickable user id.
                if (TextUtils.isEmpty(logBean.getDesc())) {
                    baseViewHolder.setText(R.id.tv_desc, logBean.getTransactionName());
                } else {
                    resolveDesc((TextView) baseViewHolder.getView(R.id.tv_desc), logBean.getDesc());
                }
                baseViewHolder.setText(R.id.tv_time, TimeUtils.millis2String(logBean.getTime(), getString(R.string.app_coin_detail_item_time)));
                // Positive amounts get a leading plus and one colour. Zero and negative amounts
                // use the other colour and print as they are, with a negative value carrying its
                // own minus sign.
                if (logBean.getNum() > 0) {
                    baseViewHolder.setText(R.id.tv_num, "+" + logBean.getNum());
                    baseViewHolder.setTextColor(R.id.tv_num, Color.parseColor("#3E9CFF"));
                } else {
                    baseViewHolder.setTextColor(R.id.tv_num, Color.parseColor("#FF8696"));
                    baseViewHolder.setText(R.id.tv_num, String.valueOf(logBean.getNum()));
                }
                baseViewHolder.setText(R.id.tv_remain, I18nUtil.formatString(getString(R.string.app_coin_detail_item_remain), logBean.getAfterNum()));
            }
        };
        detailRv.setAdapter(mAdapter);
        // Triggers onRefresh, which performs the first load; it runs after the adapter is
        // attached, so the response has a list to fill.
        refreshSRL.autoRefresh();
    }


    /**
     * Renders a desc of the form prefix[id]suffix as three spans, with the id clickable to open
     * that user's home page. For "a[123]b", split gives ["a", "123]b"] and split2 gives ["123",
     * "b"], so the text reads a 123 b with 123 clickable. Any failure shows the raw desc instead.
     */
    private void resolveDesc(TextView tv_desc, String descStr) {
        try {
            String[] split = descStr.split("\\[");
            String[] split2 = new String[]{"", ""};
            // With no '[' in the desc, split has one element. split2 then stays {"", ""}, and
            // parsing the empty id throws, which sends control to the outer fallback.
            try {
                split2 = split[1].split("]");
            } catch (Exception e) {
                Log.d("TAG", "resolveDesc:数组越界 " + Arrays.toString(split));
            }
            // A non-numeric id throws NumberFormatException here, which is caught below. A desc
            // ending right after ']' yields a one-element split2, because split drops trailing
            // empty strings, so split2[1] throws and the same fallback applies.
            long id = Long.parseLong(split2[0]);
            SpanUtils.with(tv_desc)
                    .append(split[0]).setForegroundColor(0xFF242A38).setFontSize(SizeUtils.dp2px(this, 14), false)
                    .append(" " + split2[0] + " ").setForegroundColor(0xFF429AFD).setFontSize(SizeUtils.dp2px(this, 14), false)
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            RouterImpl.getInstance().toUserHomeActivity(CoinDetailActivity.this, id);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(split2[1]).setForegroundColor(0xFF242A38).setFontSize(SizeUtils.dp2px(this, 14), false)
                    .create();
        } catch (Exception e) {
            // Any parse or index failure shows the desc unformatted.
            e.printStackTrace();
            tv_desc.setText(descStr);
        }
    }

    /**
     * Loads with no category filter; used by pull-to-refresh.
     */
    private void getSelfCoinLogs() {
        getSelfCoinLogs(null);
    }

    /**
     * Loads one page of logs for the given category and the current date range, and separately
     * refreshes the filtered sum. Paging restarts (lastId null, isFirstPage true) when the
     * category, start or end date differs from the last successful request, or when "-1" is
     * passed. Example: picking the catch-all with lastCategory null resets paging because of "-1",
     * sends null and stores null on success. A later load-more passes null, which matches, so
     * paging continues from lastId.
     */
    private void getSelfCoinLogs(String category) {
        if (!Objects.equals(category, lastCategory) || "-1".equals(category)) {
            lastId = null;
            isFirstPage = true;
        }
        if (!Objects.equals(startTime, lastStartTime)) {
            lastId = null;
            isFirstPage = true;
        }
        if (!Objects.equals(endTime, lastEndTime)) {
            lastId = null;
            isFirstPage = true;
        }
        // The request takes null, not "-1", for no category filter.
        if ("-1".equals(category)) {
            category = null;
        }
        // Captured for the lambda, since category is reassigned above and so isn't effectively
        // final.
        String finalCategory = category;
        SelfRepository.getInstance()
                .getSelfCoinLogs(coinId, category, startTime, endTime, lastId,
                        PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                            // Filters are recorded only on success, so after a failure the next
                            // call still sees them as changed and starts over.
                            lastCategory = finalCategory;
                            lastStartTime = startTime;
                            lastEndTime = endTime;
                            // Both are finished because this callback serves refresh and load-more
                            // alike.
                            refreshSRL.finishRefresh(true);
                            refreshSRL.finishLoadMore(true);
                            List<LogsBean.LogBean> datas = bean.getLogs();
                            if (datas == null) {
                                datas = new ArrayList<>();
                            }
                            // An empty first page clears the list, while an empty later page
                            // leaves it as it is. The empty view is installed only when no empty
                            // layout content exists yet.
                            if (datas.isEmpty()) {
                                if (isFirstPage) {
                                    mAdapter.setList(datas);
                                }
                                if (mAdapter.getEmptyLayout() == null || mAdapter.getEmptyLayout().getChildCount() == 0) {
                                    mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                                }
                            } else {
                                if (isFirstPage) {
                                    isFirstPage = false;
                                    mAdapter.setList(datas);
                                } else {
                                    mAdapter.addData(datas);
                                }
                                // The id of the last row becomes the cursor for the next page.
                                lastId = datas.get(datas.size() - 1).getId();
                            }
                            // A page shorter than PAGE_SIZE ends paging: 15 rows keeps load-more
                            // enabled, while 7 rows or none turns it off.
                            refreshSRL.setNoMoreData(datas.size() < PAGE_SIZE);
                        }, e -> {
                            CentralHub.getService(IToast.class).toastThrowable(e);
                            refreshSRL.finishRefresh(false);
                            refreshSRL.finishLoadMore(false);
                        }
                );
        // Uses the same category and dates but no cursor, so the total covers the whole filtered
        // range; a null result or an error shows 0.
        SelfRepository.getInstance().getSelfCoinLogsSum(coinId, category, startTime, endTime).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(new Consumer<CoinLogsSum>() {
            @Override
            public void accept(CoinLogsSum coinLogsSum) throws Exception {
                if (coinLogsSum != null) {
                    tv_letter_sum.setText(coinLogsSum.getSum() + "");
                } else {
                    tv_letter_sum.setText("0");
                }
            }
        }, e -> {
            CentralHub.getService(IToast.class).toastThrowable(e);
            tv_letter_sum.setText("0");
        });
    }

    /**
     * Picker entry pairing the category value sent with the request with the label that the picker
     * shows through getPickerViewText.
     */
    private static class SxItemBean implements IPickerViewData {
        private String value;
        private String desc;

        public SxItemBean(String value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        @Override
        public String getPickerViewText() {
            return desc;
        }
    }
}
