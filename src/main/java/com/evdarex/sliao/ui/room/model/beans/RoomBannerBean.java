package com.evdarex.sliao.ui.room.model.beans;

import androidx.annotation.DrawableRes;

import com.evdarex.sliao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the games banner. The order of getBannerData is the order the hosts' click handlers
 * rely on: 0 the golden egg, 1 the treasure box.
 */
public class RoomBannerBean {
    @DrawableRes
    private final int imageRes;

    public RoomBannerBean(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    public static List<RoomBannerBean> getBannerData() {
        List<RoomBannerBean> list = new ArrayList<>(2);
        list.add(new RoomBannerBean(R.mipmap.app_room_games_banner_egg));
        list.add(new RoomBannerBean(R.mipmap.app_room_games_banner_box));
        return list;
    }

    @DrawableRes
    public int getImageRes() {
        return imageRes;
    }
}
