/*
 * Parcelable price configuration: a list of per-level PriceBean entries plus a boxed tactics
 * value. Each writeToParcel and its matching private Parcel constructor must handle fields in the
 * same order. The outer bean writes the typed price list and then tactics; PriceBean writes level
 * followed by its general, voice and video lists. Any field added to one side must be added to the
 * other at the same position.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ConfigBean implements Parcelable{
    /**
     * Written with writeTypedList and read with createTypedArrayList, so the entries are rebuilt
     * through PriceBean.CREATOR.
     */
    private List<PriceBean> prices;
    /**
     * Boxed so that an absent value can stay null, unlike the primitive int in InfoBeanNew.
     */
    private Integer tactics;

    public Integer getTactics() {
        return tactics;
    }

    public void setTactics(Integer tactics) {
        this.tactics = tactics;
    }

    public ConfigBean() {
    }

    public void setPrices(List<PriceBean> prices) {
        this.prices = prices;
    }

    public List<PriceBean> getPrices() {
        return prices;
    }

    /**
     * Price options for one level, one list per chat kind.
     */
    public static class PriceBean implements Parcelable{
        private int level;//等级
        private List<Long> general;//通用价格
        private List<Long> voice;//语音价格
        private List<Long> video;//视频价格

        public PriceBean() {
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
        public void setGeneral(List<Long> general) {
            this.general = general;
        }

        public List<Long> getGeneral() {
            return general;
        }


        public void setVoice(List<Long> voice) {
            this.voice = voice;
        }

        public List<Long> getVoice() {
            return voice;
        }

        public void setVideo(List<Long> video) {
            this.video = video;
        }

        public List<Long> getVideo() {
            return video;
        }

        /**
         * The read order must match writeToParcel: level, then general, voice and video. Each list
         * is a new ArrayList that readList fills.
         */
        private PriceBean(Parcel in) {
            level = in.readInt();
            general = new ArrayList<>();
            in.readList(general,null);
            voice = new ArrayList<>();
            in.readList(voice,null);
            video = new ArrayList<>();
            in.readList(video,null);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any change to this order must also be made in the Parcel constructor above.
            dest.writeInt(level);
            dest.writeList(general);
            dest.writeList(voice);
            dest.writeList(video);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android requires a public static field named CREATOR to rebuild Parcelables, including
         * the entries of the outer prices list.
         */
        public static final Creator<PriceBean> CREATOR = new Creator<PriceBean>() {
            @Override
            public PriceBean createFromParcel(Parcel in) {
                return new PriceBean(in);
            }

            @Override
            public PriceBean[] newArray(int size) {
                return new PriceBean[size];
            }
        };
    }

    /**
     * Reads prices before tactics, matching writeToParcel.
     */
    private ConfigBean(Parcel in) {
        prices = in.createTypedArrayList(PriceBean.CREATOR);
        // After unparcelling, tactics is null if it was null before.
        tactics = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(prices);
        // writeValue keeps tactics boxed, so a ConfigBean whose tactics was never set
        // parcels with a null tactics.
        dest.writeValue(tactics);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild ConfigBean instances from a Parcel.
     */
    public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
        @Override
        public ConfigBean createFromParcel(Parcel in) {
            return new ConfigBean(in);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };
}
