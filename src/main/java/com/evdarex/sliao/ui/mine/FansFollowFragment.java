/*
 * Loads one list type, read from the fragment arguments, page by page from follow.Api.focusList
 * into a quick adapter inside a pull-to-refresh layout. Refresh asks for page 1 and load-more asks
 * for the page after pageNo. A successful response records its page in pageNo, and by being
 * shorter than PAGE_SIZE it also decides whether more pages are offered. Both the refresh and
 * load-more indicators are stopped after every request, and the empty layout is installed once.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.evdarex.datacenter.http.modules.base.user.follow.Api;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusListBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.ImageUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A page of FansFollowActivity: the users the logged-in user follows (type 0) or their fans
 * (type 2), twenty per page; a row opens the user's home.
 */
public class FansFollowFragment extends BaseFragment {
    /**
     * The key carries the class name to keep it apart from other argument keys.
     */
    private static final String EXT_TYPE = FansFollowFragment.class.getName() + ".Type";
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshSRL;
    private BaseQuickAdapter<FocusListBean.UserBean, BaseViewHolder> mAdapter;
    private int type;
    /**
     * The last page loaded successfully; it starts at 1 and is advanced only in the success
     * handler.
     */
    private int pageNo = 1;

    public static FansFollowFragment newInstance(int type) {
        FansFollowFragment fragment = new FansFollowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_fans_follow;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, so instances need
        // newInstance.
        type = requireArguments().getInt(EXT_TYPE);
        refreshSRL = findViewById(R.id.srl_refresh);
        RecyclerView listRV = findViewById(R.id.rv_list);
        refreshSRL.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshSRL.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With pageNo 3 this asks for page 4; if that fails pageNo stays 3, so the next
                // load-more asks for page 4 again.
                getData(pageNo + 1);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData(1);
            }
        });
        mAdapter = new BaseQuickAdapter<FocusListBean.UserBean, BaseViewHolder>(R.layout.app_item_fans_follow) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, FocusListBean.UserBean bean) {
                holder.setText(R.id.tv_name, bean.getNickname());
                // An empty or null signature shows the id instead, for example "uid:123".
                holder.setText(R.id.tv_sign, TextUtils.isEmpty(bean.getSign()) ? "uid:" + bean.getUserId() : bean.getSign());
                ImageUtil.getInstance().loadAvatar(getContext(), bean.getAvatar(), holder.getView(R.id.iv_avatar), null);
            }
        };
        mAdapter.setOnItemClickListener((adapter, v, position) ->
                RouterImpl.getInstance().toUserHomeActivity(requireActivity(), mAdapter.getItem(position).getUserId()));
        listRV.setLayoutManager(new LinearLayoutManager(requireContext()));
        listRV.setAdapter(mAdapter);
        getData(1);
    }

    private void getData(int page) {
        Api.focusList(type, page, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    refreshSRL.finishRefresh();
                    refreshSRL.finishLoadMore();
                    // The empty view is set only when none has been installed yet, so repeated
                    // loads do not inflate it again; the adapter shows it only while it has no
                    // rows.
                    if (mAdapter.getEmptyLayout() == null || mAdapter.getEmptyLayout().getChildCount() == 0) {
                        mAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // A null user array is treated as an empty page.
                    List<FocusListBean.UserBean> list = bean.getUsers() == null
                            ? Collections.emptyList() : Arrays.asList(bean.getUsers());
                    pageNo = page;
                    // Page 1 replaces the rows, later pages are appended; a short page ends paging.
                    if (page == 1) {
                        mAdapter.setList(list);
                    } else {
                        mAdapter.addData(list);
                    }
                    // With PAGE_SIZE 20, a page of 15 rows ends paging, while exactly 20 leaves
                    // paging on, so the next load-more may return 0 rows and end it then. A full
                    // successful refresh passes false, which turns paging back on after an earlier
                    // end.
                    refreshSRL.setNoMoreData(list.size() < PAGE_SIZE);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
