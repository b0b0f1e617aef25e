package com.evdarex.sliao.ui.im2;

import android.view.View;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;

/**
 * Row holder of a greeting voice message; AudioHelper puts the voice bubble into its content frame.
 */
public class AudioViewHolder extends MessageCustomHolder {

    public AudioViewHolder(View itemView) {
        super(itemView);
    }
}
