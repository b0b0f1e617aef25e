/*
 * Shows the user's backpack items in a three-column grid. On view creation it wires the action
 * bar, sets up the refresh layout and grid adapter, then asks the repository for bag items once.
 * Results arrive on the main thread. They either fill the adapter or install an empty layout. Each
 * cell is bound either from a gift, using its remote icon and name, or from a hammer code, using a
 * local icon and string. Pull-to-refresh only closes its header after a delay and does not fetch
 * again.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoBagItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class MyBackpackActivity extends BaseActivity {

    private CustomActionBar mActionbar;
    private RecyclerView mRvBackpack;
    /**
     * Created in initRv and dereferenced inside getBagInfo's success callback, so initRv has to
     * run before any fetch.
     */
    private BaseQuickAdapter<MoLiaoBagItemBean, BaseViewHolder> mBackpackAdapter;
    private SmartRefreshLayout mSrlRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_backpack;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        mRvBackpack = findViewById(R.id.rv_backpack);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        // The action bar's right-hand label routes to the bag detail screen when clicked.
        mActionbar.setStyle(getString(R.string.app_my_backpack_title),"记录",new ThrottleClickListener(){
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toBagDetail(MyBackpackActivity.this);
            }
        });
        initRv();
        // This follows initRv so the adapter already exists when results come back.
        getBagInfo();
    }

    private void getBagInfo() {
        final IToast iToast = CentralHub.getService(IToast.class);
        // The stream is observed on the main thread because the callback touches views.
        // AutoDispose disposes the subscription at the matching lifecycle event of this activity.
        // Failures go to the toast service.
        MoLiaoRepository.getInstance().getBagItems()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bagItemBeans -> {
                    if(bagItemBeans.isEmpty()){
                        // The empty layout is inflated only if none is installed yet, so repeated
                        // empty results reuse the first one.
                        if(mBackpackAdapter.getEmptyLayout()==null||mBackpackAdapter.getEmptyLayout().getChildCount()==0){
                            mBackpackAdapter.setEmptyView(R.layout.app_my_backpack_empty);
                        }
                        mSrlRefresh.finishRefresh(true);
                    }else{
                        // setList replaces all adapter data with the fetched items.
                        mBackpackAdapter.setList(bagItemBeans);
                    }
                }, iToast::toastThrowable);
    }

    private void initRv(){
        mSrlRefresh.setRefreshHeader(new ClassicsHeader(this));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(this));
        mSrlRefresh.setEnableAutoLoadMore(true);
        // A pull only closes the header after 1000 ms. getBagInfo is not called again, so the list
        // stays as first loaded.
        mSrlRefresh.setOnRefreshListener(refreshLayout ->mSrlRefresh.finishRefresh(1000));
        // Three cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        mRvBackpack.setLayoutManager(layoutManager);
        mBackpackAdapter = new BaseQuickAdapter<MoLiaoBagItemBean, BaseViewHolder>(R.layout.app_item_backpack) {
            @Override
            protected void convert(BaseViewHolder holder, MoLiaoBagItemBean item) {
                // The count is always shown in decimal. The name and icon are cleared before
                // binding because holders are recycled. Without the reset, a cell that last showed
                // a gift would keep that gift's name and icon.
                holder.setText(R.id.tv_gift_num,String.valueOf(item.getNum()));
                // A gift takes precedence over a hammer. An item with neither, or with a hammer
                // code other than 0 to 2, gets its count with an empty name and icon.
                holder.setText(R.id.tv_gift_name, "");
                ((ImageView) holder.getView(R.id.iv_gift)).setImageDrawable(null);
                if (item.getGift() != null) {
                    ImageUtil.getInstance().loadImage(MyBackpackActivity.this, item.getGift().getIcon(), (ImageView) holder.getView(R.id.iv_gift), 0, null);
                    holder.setText(R.id.tv_gift_name, item.getGift().getName());
                } else if (item.getHammer() != null) {
                    // The Integer is unboxed for the switch, which is safe only because of the
                    // null check above. For example, code 1 shows the silver hammer string and
                    // icon, while code 5 matches no case and keeps the cleared name and icon.
                    switch (item.getHammer()) {
                        case 0://gold hammer
                            holder.setText(R.id.tv_gift_name, R.string.app_my_backpack_gold_hammer);
                            ImageUtil.getInstance().loadImageLocal(MyBackpackActivity.this, R.mipmap.app_room_games_egg_golden_hammer, (ImageView) holder.getView(R.id.iv_gift), null);
                            break;
                        case 1://silver hammer
                            holder.setText(R.id.tv_gift_name, R.string.app_my_backpack_silver_hammer);
                            ImageUtil.getInstance().loadImageLocal(MyBackpackActivity.this, R.mipmap.app_room_games_egg_silver_hammer, (ImageView) holder.getView(R.id.iv_gift), null);
                            break;
                        case 2://copper hammer
                            holder.setText(R.id.tv_gift_name, R.string.app_my_backpack_copper_hammer);
                            ImageUtil.getInstance().loadImageLocal(MyBackpackActivity.this,R.mipmap.app_room_games_egg_copper_hammer,(ImageView)holder.getView(R.id.iv_gift),null);
                            break;
                    }
                }
            }
        };
        mRvBackpack.setAdapter(mBackpackAdapter);
    }
}
