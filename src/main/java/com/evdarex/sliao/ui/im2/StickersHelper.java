package com.evdarex.sliao.ui.im2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.uikit.util.ImageUtil;
import com.qingheapp.live.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;

import java.util.List;

/**
 * Helper of the sticker messages: the picture of the sticker ("url").
 */
public class StickersHelper extends NoticeHelper {
    private static StickersHelper sInstance;

    private StickersHelper() {
        super(100008, Constants.TYPE_MO_LIAO_IM_STICKER);
    }

    public static StickersHelper getInstance() {
        if (sInstance == null) {
            sInstance = new StickersHelper();
        }
        return sInstance;
    }

    @Override
    public boolean bindViewHolder(MessageCustomHolder holder, NoticeMessageInfo msgInfo, int position, List<Object> payloads) {
        View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.chat_message_image, holder.msgContentFrame, false);
        ImageView imageView = view.findViewById(R.id.iv_image);
        ImageUtil.getInstance().loadImage(imageView.getContext(),
                CentralHub.getService(IResourcePathProvider.class).buildFileFullUrl(msgInfo.getString("url")),
                imageView, 0, null);
        holder.addMessageContentView(view);
        return true;
    }
}
