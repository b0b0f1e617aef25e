/*
 * Base for helpers that each turn one kind of custom chat message, of raw type O, into info M and
 * render it in holder N. Subclasses supply the type id, the parsing, holder creation and binding.
 */
package com.evdarex.sliao.ui.im2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qingheapp.live.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * 每个自定义消息都需要有一个helper进行解析
 */
public abstract class BaseHelper<M extends MessageInfo, N extends MessageCustomHolder, O> {

    /**
     * Inflates the common item container without attaching it, so the list attaches it; subclasses
     * wrap it in their holder.
     */
    protected View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.message_adapter_item_content, parent, false);
    }

    //停止运行
    public void stopAsync() {

    }

    //解析消息类型
    public abstract int getMsgType();

    //解析json到具体数据类型
    public abstract M resolveMessageInfo(O message);

    //创建自定义消息的变量
    public abstract N createViewHolder(ViewGroup parent);

    //展示自定义消息
    public abstract boolean bindViewHolder(N holder, M msgInfo, int position, List<Object> payloads);

}
