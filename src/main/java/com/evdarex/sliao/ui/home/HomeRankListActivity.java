/*
 * Shows one of two rank lists in a single RecyclerView, switched by tapping the two tab texts. The
 * method show styles the tabs and picks the wealth or charm request. It then cancels any load
 * still running and subscribes to the new one, which replaces the rows or toasts the error. The
 * first list comes from the EXT_TYPE extra, or wealth when the extra is absent. Both requests are
 * mapped to the same row type, so one RankAdapter serves both.
 */
package com.evdarex.sliao.ui.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoCharmRankListBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The wealth (0) and charm (1) ranks of the users, one shown at a time; a row opens the user's
 * home page.
 */
public class HomeRankListActivity extends BaseActivity {
    /**
     * Only WEALTH has a named constant; every other type value is treated as charm.
     */
    private static final int WEALTH = 0;

    private final RankAdapter mAdapter = new RankAdapter();
    private TextView wealthTV;
    private TextView charmTV;
    private TextView emptyTV;
    private Disposable mRankDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_home_rank_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_rank_title));
        wealthTV = findViewById(R.id.tv_wealth);
        charmTV = findViewById(R.id.tv_charm);
        emptyTV = findViewById(R.id.tv_empty);
        RecyclerView rankRV = findViewById(R.id.rv_rank);
        rankRV.setLayoutManager(new LinearLayoutManager(this));
        rankRV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) ->
                RouterImpl.getInstance().toUserHomeActivity(this, mAdapter.getItem(position).getUser().getUserId()));
        wealthTV.setOnClickListener(v -> show(WEALTH));
        charmTV.setOnClickListener(v -> show(1));
        // An extra other than 0, such as 5, shows charm, because show only tests for WEALTH.
        show(getIntent().getIntExtra(RouterImpl.EXT_TYPE, WEALTH));
    }

    private void show(int type) {
        wealthTV.setSelected(type == WEALTH);
        // The two tabs are always set as opposites, so exactly one is selected and bold.
        charmTV.setSelected(type != WEALTH);
        wealthTV.setTypeface(null, type == WEALTH ? Typeface.BOLD : Typeface.NORMAL);
        charmTV.setTypeface(null, type != WEALTH ? Typeface.BOLD : Typeface.NORMAL);
        // The type witness and the copy into a new ArrayList make the wealth items a List of the
        // same row type as the charm items, so both branches fit one Single.
        Single<List<MoLiaoCharmRankListBean.ItemBean>> rows = type == WEALTH
                ? MoLiaoRepository.getInstance().wealthRankList(0).<List<MoLiaoCharmRankListBean.ItemBean>>map(bean -> new ArrayList<>(bean.getItems()))
                : MoLiaoRepository.getInstance().charmRankList(0).map(MoLiaoCharmRankListBean::getItems);
        // Cancelling the previous load keeps a slow answer from overwriting the newer tab: tapping
        // wealth and then charm quickly drops the wealth result.
        if (mRankDisposable != null) {
            mRankDisposable.dispose();
        }
        // The new subscription also ends on ON_DESTROY; on error the toast appears and the rows of
        // the previous list stay.
        mRankDisposable = rows.observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> {
                    mAdapter.setList(list);
                    emptyTV.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Rows of rank, user and number.
     */
    private static class RankAdapter extends BaseQuickAdapter<MoLiaoCharmRankListBean.ItemBean, BaseViewHolder> {
        RankAdapter() {
            super(R.layout.app_item_home_rank);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MoLiaoCharmRankListBean.ItemBean item) {
            // The int values go through String.valueOf so they are shown as text and not taken as
            // string resource ids by setText.
            holder.setText(R.id.tv_rank, String.valueOf(item.getRank()));
            holder.setText(R.id.tv_name, item.getUser().getNickName());
            holder.setText(R.id.tv_num, String.valueOf(item.getNum()));
        }
    }
}
