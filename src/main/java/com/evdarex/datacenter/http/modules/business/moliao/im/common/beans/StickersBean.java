/*
 * Reply model for stickers, nested three levels deep: a list of packets, each packet with an id
 * and its own sticker list, and each sticker with only an id.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.common.beans;

import java.util.List;

public class StickersBean {
    private List<PacketBean> packets;

    public List<PacketBean> getPackets() {
        return packets;
    }

    public void setPackets(List<PacketBean> packets) {
        this.packets = packets;
    }

    public static class PacketBean {
        private long id;
        /**
         * This list stays null until it is set, for example when a packet carries no stickers
         * field.
         */
        private List<StickerBean> stickers;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public List<StickerBean> getStickers() {
            return stickers;
        }

        public void setStickers(List<StickerBean> stickers) {
            this.stickers = stickers;
        }

        /**
         * Nested inside PacketBean, so code outside this file refers to it as
         * StickersBean.PacketBean.StickerBean.
         */
        public static class StickerBean {
            private long id;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }
        }
    }
}
