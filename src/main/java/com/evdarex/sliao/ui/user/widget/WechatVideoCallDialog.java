/*
 * Shows a confirmation dialog for a paid video call. The title and message compare the caller's
 * counts with limits from the locally cached config, and the dialog always shows the price. A tap
 * on the confirm row is passed to the registered listener.
 */
package com.evdarex.sliao.ui.user.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

public class WechatVideoCallDialog extends BaseDialog {

    private final Integer interactionTime;
    private final int videoCallTime;
    private final long price;
    private TextView titleTV;
    private TextView contentTV;
    private TextView priceTV;
    private LinearLayout confirmLL;
    private Listener mListener;

    public WechatVideoCallDialog(Activity activity, Integer interactionTime, int videoCallTime, long price) {
        super(activity);
        this.videoCallTime = videoCallTime;
        this.price = price;
        this.interactionTime = interactionTime;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        titleTV = findViewById(R.id.tv_title);
        contentTV = findViewById(R.id.tv_content);
        priceTV = findViewById(R.id.tv_price);
        confirmLL = findViewById(R.id.ll_confirm);

        //互动时长
        ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();

        // Checks the interaction time first; if the video time is also below its limit, the next
        // block overwrites both texts. For example, interaction 3 of 10 and video 1 of 5 show
        // "1/5". If neither count is below its limit, the layout's own texts remain.
        if(interactionTime < config.getInteractionTime()){
            titleTV.setText(I18nUtil.formatString("%d/%d", interactionTime, config.getInteractionTime()));
            contentTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_wechat_video_call_interaction_time), config.getInteractionTime()));
        }

        if (videoCallTime < config.getWechatVideoTimeLimit()) {
            titleTV.setText(I18nUtil.formatString("%d/%d", videoCallTime, config.getWechatVideoTimeLimit()));
            contentTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_wechat_video_call_content), config.getWechatVideoTimeLimit()));
        }
        priceTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_wechat_video_call_price), price));
        // The lambda is typed as ThrottleClickListener, so clicks go through that listener type
        // rather than a plain click listener.
        confirmLL.setOnClickListener((ThrottleClickListener) (view) -> {
            // The dialog does not dismiss itself here; the listener receives it so it can close
            // it. Without a listener the tap does nothing.
            if (mListener != null) {
                mListener.onConfirm(this);
            }
        });
    }

    /**
     * Read when a tap happens, so the listener can be set before or after the dialog is shown.
     */
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_wechat_video_call;
    }

    public interface Listener {
        void onConfirm(WechatVideoCallDialog dialog);
    }
}
