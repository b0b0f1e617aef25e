/*
 * Shows banner images and turns a banner tap into navigation or a tip dialog. The adapter loads
 * each banner's image with Glide, showing a loading placeholder until it arrives. The nested
 * listener branches on the banner's link type: type 1 opens its URL in the web screen, type 3
 * shows its link value as text in a tip dialog, and type 4 parses its link value as a screen id.
 * Any other link type, or an id not listed, does nothing.
 */
package com.evdarex.sliao.ui.message.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class MyBannerAdapter extends BannerImageAdapter<BannersBean.BannerBean> {
    public MyBannerAdapter(List<BannersBean.BannerBean> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannersBean.BannerBean data, int position, int size) {
        // MATRIX scale type draws the image at its own size from the top-left corner, with no fit
        // or crop.
        holder.imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // The thumbnail request shows the bundled loading image while the banner image loads.
        // Glide is bound to the view, so the load follows that view's lifecycle.
        Glide.with(holder.imageView)
                .load(data.getImage())
                .thumbnail(Glide.with(holder.itemView).load(R.mipmap.app_ic_loading))
                .into(holder.imageView);
    }


    /**
     * The activity comes in through the constructor and is used as the launch context for every
     * route and dialog. If it is null, it is filled in lazily on the first click.
     */
    public static class MyOnBannerListener implements OnBannerListener<BannersBean.BannerBean> {
        private Activity activity;

        public MyOnBannerListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void OnBannerClick(BannersBean.BannerBean data, int position) {
            // The fallback is stored back into the field, so later clicks reuse the same top
            // activity instead of looking it up again.
            if (activity == null){
                activity = ActivityUtils.getTopActivity();
            }
            switch (data.getLinkType()) {
                //网页跳转
                case 1:
                    // An empty string is passed as the third argument to the web route.
                    RouterImpl.getInstance().toWeb(activity, data.getUrl(), "");
                    break;
                case 3:
                    // Type 3 shows the link value as the dialog body, aligned to the start. The
                    // dialog can be cancelled by back or outside tap, and its confirm listener
                    // dismisses the dialog it is handed.
                    CommonTipDialog commonTipDialog = new CommonTipDialog(activity);
                    commonTipDialog.setContent(data.getLinkValue());
                    commonTipDialog.setContentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    commonTipDialog.setOnDismissListener(dialog -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    });
                    commonTipDialog.setCancelable(true);
                    commonTipDialog.setConfirm(Utils.getApp().getString(R.string.app_common_known));
                    commonTipDialog.setListener(AppCompatDialog::dismiss);
                    commonTipDialog.show();
                    break;
                case 4:
                    String linkValue = data.getLinkValue();
                    // An empty link value skips all routing. A value that is not an integer, such
                    // as "abc", leaves id null after the caught exception, so nothing opens.
                    if (!StringUtils.isEmpty(linkValue)) {
                        Integer id = null;
                        try {
                            id = Integer.parseInt(linkValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (id != null) {
                            switch (id) {
                                case 30:
                                    //违规用户列表
                                    RouterImpl.getInstance().toViolationUserListActivity(activity);
                                    break;
                                case 12:
                                    //谁看过我
                                    RouterImpl.getInstance().toMyVisitorListActivity(activity);
                                    break;
                                case 29:
                                    //vip会员
                                    RouterImpl.getInstance().toMyVipActivity(activity);
                                    break;
                                case 11:
                                    //任务中心
                                    RouterImpl.getInstance().toUserTaskActivity(activity);
                                    break;
                                case 16:
                                    //我的钱包
                                    RouterImpl.getInstance().toMineRecharge(activity, null);
                                    break;
                                // Id 7 picks its screen from the locally cached own profile. A
                                // real-person user goes to the authentication screen, and anyone
                                // else goes to real-person verification. If the cached profile is
                                // null, nothing opens.
                                case 7:
                                    //实名认证
                                    TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                                    if (selfUserInfoFromLocal != null) {
                                        if (selfUserInfoFromLocal.getIsRealPerson()) {
                                            RouterImpl.getInstance().toMyAuthenticationActivity(activity);
                                        } else {
                                            RouterImpl.getInstance().toMyRealAuthenticationActivity(activity);
                                        }
                                    }
                                    break;
                                case 31:
                                    //分享二维码
                                    RouterImpl.getInstance().toUserShareActivity(activity);
                                    break;
                                case 21:
                                    //我的等级
                                    RouterImpl.getInstance().toMyLevel(activity, 0);
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    }
}
