/*
 * Keeps the chat's StickersBean on BaseDataProxy under "proxy_mo_liao_sticker" as a lazily created
 * singleton. resolveSticker looks a sticker up in whatever bean getData currently returns, with no
 * network call.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.im.common.beans.StickersBean;

/**
 * The sticker sets of the chat.
 */
public class MoLiaoStickerProxy extends BaseDataProxy<StickersBean> {
    private static volatile MoLiaoStickerProxy sInstance;

    private MoLiaoStickerProxy() {
        super("proxy_mo_liao_sticker", StickersBean.class);
    }

    public static MoLiaoStickerProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoStickerProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoStickerProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * The sticker of the cached sets, or null when the set or the sticker is unknown.
     */
    public StickersBean.PacketBean.StickerBean resolveSticker(long stickerSetId, long stickerId) {
        StickersBean data = getData();
        // With nothing cached yet, or a bean without packets, every lookup misses.
        if (data == null || data.getPackets() == null) {
            return null;
        }
        // Linear scan in list order, and the first match wins. A packet with the right id but null
        // stickers is skipped, so a later packet with the same id is still searched. Example: for
        // set 7 and sticker 3, packets [7 with null stickers, 7 with stickers {3}] return the
        // sticker from the second packet.
        for (StickersBean.PacketBean packet : data.getPackets()) {
            if (packet.getId() == stickerSetId && packet.getStickers() != null) {
                for (StickersBean.PacketBean.StickerBean sticker : packet.getStickers()) {
                    if (sticker.getId() == stickerId) {
                        return sticker;
                    }
                }
            }
        }
        return null;
    }
}
