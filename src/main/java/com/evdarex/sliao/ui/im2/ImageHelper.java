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
 * Helper of the greeting pictures ("url").
 */
public class ImageHelper extends NoticeHelper {
    private static ImageHelper sInstance;

    private ImageHelper() {
        super(100013, Constants.TYPE_MO_LIAO_IM_GREETING_IMAGE);
    }

    public static ImageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ImageHelper();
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
