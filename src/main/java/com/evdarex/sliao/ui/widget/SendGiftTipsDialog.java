/*
 * Preset gift-sending confirmation built on CommonGiftSendDialog. The constructor fills in the
 * title and content and installs its own cancel and confirm handling. Callers only register a
 * SendGiftTipsDialogListener to learn about confirmation.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;

/**
 * 赠送礼物提示框
 */
public class SendGiftTipsDialog extends CommonGiftSendDialog {
    /**
     * Optional, and it may be set after construction because it is read only when confirm is
     * tapped.
     */
    private SendGiftTipsDialogListener tipsDialogListener;
    public SendGiftTipsDialog(Activity activity) {
        super(activity);
        // The limit comes from the locally stored config. With no config the amount is an empty
        // string; otherwise a limit of 100, for example, becomes "100", which is inserted into the
        // localized message.
        ConfigBean conf = MoLiaoRepository.getInstance().getConfigFromLocal();
        String amount = conf != null?conf.getGiftTipsLimit()+"":"";
        super.setTitle(R.string.app_dialog_send_gift_tips_title);
        super.setContent(I18nUtil.formatString(activity.getString(R.string.app_dialog_send_gift_tips),amount));
        // Cancel shows an info toast and dismisses; confirm dismisses first and then notifies the
        // tips listener if one is set.
        setListener(new CommonGiftSendDialog.CommonGiftSendDialogListener() {
            @Override
            public void onCancel(CommonGiftSendDialog dialog) {
                CentralHub.getService(IToast.class).toastInfo("取消赠送~");
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonGiftSendDialog dialog) {
                dialog.dismiss();
                if (tipsDialogListener!=null)tipsDialogListener.onConfirm();
            }
        });

    }

    public SendGiftTipsDialogListener getTipsDialogListener() {
        return tipsDialogListener;
    }

    public void setTipsDialogListener(SendGiftTipsDialogListener tipsDialogListener) {
        this.tipsDialogListener = tipsDialogListener;
    }

    public interface SendGiftTipsDialogListener{
        void onConfirm();
    }
}
