package com.evdarex.sliao.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;

/**
 * The first-recharge discount offer of a new user (until the deadline SelfRepository keeps).
 */
public class FirstRechargeDiscountHelper {
    /**
     * Shows the discounted goods. By default a chosen item opens the recharge screen and "no
     * discount" just closes the offer.
     *
     * @param userId    the user the recharge is for (see RouterImpl.toMineRecharge), or null
     * @param onDismiss runs when the offer is closed, or null
     * @param listener  takes the choices instead of the default, or null
     */
    public static void showFirstRechargeDiscountDialog(Activity activity, @Nullable Long userId,
                                                       @Nullable Runnable onDismiss,
                                                       @Nullable DiscountRechargeDialog.Listener listener) {
        DiscountRechargeDialog dialog = new DiscountRechargeDialog(activity, false);
        dialog.setListener(listener != null ? listener : new DiscountRechargeDialog.Listener() {
            @Override
            public void onNoDiscount(@NonNull DiscountRechargeDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onGoodsSelected(@NonNull DiscountRechargeDialog dialog, long goodsId) {
                dialog.dismiss();
                RouterImpl.getInstance().toMineRecharge(activity, userId);
            }
        });
        if (onDismiss != null) {
            dialog.setOnDismissListener(d -> onDismiss.run());
        }
        dialog.show();
    }
}
