package com.evdarex.sliao.util;

import android.app.Activity;
import android.text.TextUtils;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

/**
 * Tells the user why a message of one private chat was not sent. The unread limit of the send
 * interceptor (code -1) is shown in a dialog the user must confirm; any other refusal or IM
 * error as a toast. Messages of other chats are left to their own screens.
 */
public class IMMessageSendFailedHandler extends IMEventListener {
    /**
     * The code TUIKitSendMessageInterceptor refuses with while too many messages are unread.
     */
    private static final int CODE_UNREAD_LIMITED = -1;

    private final Activity mActivity;
    private final String mReceiver;

    public IMMessageSendFailedHandler(Activity activity, long userId) {
        mActivity = activity;
        mReceiver = IDConverterUtil.getIMIdByUserId(userId);
    }

    @Override
    public void onMessageSendFailed(String receiver, String groupId, int code, String desc) {
        if (!mReceiver.equals(receiver) || mActivity.isFinishing()) {
            return;
        }
        String message = TextUtils.isEmpty(desc) ? mActivity.getString(R.string.app_start_message_send_failed) : desc;
        if (code == CODE_UNREAD_LIMITED) {
            CommonTipDialog dialog = new CommonTipDialog(mActivity);
            dialog.setContent(message);
            dialog.show();
        } else {
            CentralHub.getService(IToast.class).toastInfo(message);
        }
    }
}
