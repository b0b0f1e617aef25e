/*
 * Dialog offering discounted recharge packages, with a fallback row for recharging without a
 * discount. onViewCreated builds a list adapter whose rows show the original price, the saving and
 * the sale price, and it forwards button taps and the fallback row to the Listener. The
 * constructor flag decides whether the diamond balance row is shown and fetched and which fallback
 * label is used. onStart loads the balance and the packages into a fresh CompositeDisposable and
 * onStop disposes it, so data is reloaded each time the dialog starts. An empty or null package
 * list calls onNoDiscount at once when a listener is set.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.core.utils.StringUtil;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.ShopRepository;
import com.evdarex.datacenter.repository.beans.DiscountRechargeShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ThrottleOnItemChildClickListener;
import com.evdarex.uikit.view.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class DiscountRechargeDialog extends BaseDialog {
    /**
     * Fixed per instance: controls the balance row's visibility, whether the balance is requested
     * in onStart, and the fallback label.
     */
    private final boolean isShowDiamond;

    /**
     * Recreated in onStart after onStop nulls it, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private CompositeDisposable mDisposable;
    private Listener mListener;

    private BaseQuickAdapter<DiscountRechargeShopItemBean, BaseViewHolder> mAdapter;
    private TextView diamondTV;

    public DiscountRechargeDialog(@NonNull Activity activity, boolean isShowDiamond) {
        super(activity);
        this.isShowDiamond = isShowDiamond;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        LinearLayout diamondLL = findViewById(R.id.ll_diamond);
        diamondTV = findViewById(R.id.tv_diamond);
        RecyclerView goodsRV = findViewById(R.id.rv_goods);
        LinearLayout noDiscountLL = findViewById(R.id.ll_no_discount);
        TextView noDiscountTV = findViewById(R.id.tv_no_discount);

        diamondLL.setVisibility(isShowDiamond ? View.VISIBLE : View.GONE);

        (mAdapter = new BaseQuickAdapter<DiscountRechargeShopItemBean, BaseViewHolder>(R.layout.app_dialog_discount_recharge_goods_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, DiscountRechargeShopItemBean item) {
                holder.setText(R.id.tv_origin_price, I18nUtil.formatString(getContext().getString(R.string.app_dialog_discount_recharge_goods_origin_price), StringUtil.formatString(item.getOriginPrice(), 2)));
                // The saving is original minus sale price, e.g. 30 and 25.5 give 4.5; like the
                // other prices it is formatted with the precision argument 2.
                holder.setText(R.id.tv_discount, I18nUtil.formatString(getContext().getString(R.string.app_dialog_discount_recharge_goods_discount), StringUtil.formatString(item.getOriginPrice() - item.getPrice(), 2)));
                holder.setText(R.id.tv_name, item.getName());
                Button confirmBTN = holder.getView(R.id.btn_recharge);
                confirmBTN.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_discount_recharge_goods_price), StringUtil.formatString(item.getPrice(), 2)));
            }
        }).addChildClickViewIds(R.id.btn_recharge);
        // btn_recharge is the registered child view; a tap reports that row's goods id and leaves
        // the dialog open for the listener to close.
        mAdapter.setOnItemChildClickListener((ThrottleOnItemChildClickListener) (adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.btn_recharge) {
                if (mListener != null) {
                    mListener.onGoodsSelected(this, mAdapter.getItem(position).getId());
                }
            }
        });
        goodsRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        goodsRV.setAdapter(mAdapter);
        goodsRV.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(19), 0, 0));
        noDiscountLL.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) {
                mListener.onNoDiscount(this);
            }
        });
        noDiscountTV.setText(isShowDiamond ? R.string.app_dialog_discount_recharge_no_discount : R.string.app_dialog_discount_recharge_no_discount1);

        // Outside taps do not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDisposable == null) {
            mDisposable = new CompositeDisposable();
        }
        if (isShowDiamond) {
            // Fetched only when the balance row is shown; the result's num fills the balance text.
            mDisposable.add(SelfRepository.getInstance().getSelfCoinNum(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bean -> diamondTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_discount_recharge_diamond), bean.getNum())), CentralHub.getService(IToast.class)::toastThrowable));
        }
        mDisposable.add(ShopRepository.getInstance().getDiscountRechargeShopItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // A null list is treated as empty, so the adapter still receives a list.
                    if(items == null){
                        items = new ArrayList<>();
                    }
                    // With no packages the listener is told at once, on every start; the empty
                    // list is still set so old rows clear.
                    if (items.isEmpty() && mListener != null) {
                        mListener.onNoDiscount(this);
                    }
                    // 仅显示最后3条  不排序
                    List<DiscountRechargeShopItemBean> items1 = items.size() > 3 ? items.subList(items.size() - 3, items.size()) : items;
                    mAdapter.setList(items1);
                }, CentralHub.getService(IToast.class)::toastThrowable));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels both requests; the next onStart builds a new container and fetches again.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_discount_recharge;
    }

    /**
     * onNoDiscount can come from the fallback row or from an empty package list, so it may fire
     * more than once for one dialog.
     */
    public interface Listener {
        void onNoDiscount(@NonNull DiscountRechargeDialog dialog);

        void onGoodsSelected(@NonNull DiscountRechargeDialog dialog, long goodsId);
    }
}
