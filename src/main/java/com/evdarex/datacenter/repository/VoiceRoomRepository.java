package com.evdarex.datacenter.repository;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.repository.beans.VoiceRoomBoxGiftListBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The treasure-box game: the gifts a box can be made of, and creating a box (paid in coins).
 */
public class VoiceRoomRepository extends BaseRepository {
    private static volatile VoiceRoomRepository sInstance;
    private static final String PATH_BOX_GIFT_LIST = "/api/room/game/box/gifts";
    private static final String PATH_BOX_CREATE = "/api/room/game/box/create";

    private VoiceRoomRepository() {
    }

    public static VoiceRoomRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRoomRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRoomRepository();
                }
            }
        }
        return sInstance;
    }

    public Single<VoiceRoomBoxGiftListBean> boxGiftList() {
        return HttpBuilder.newInstance()
                .url(PATH_BOX_GIFT_LIST)
                .build(VoiceRoomBoxGiftListBean.class);
    }

    /**
     * The server answers the creation with the box-created notify to the room.
     */
    public Single<Optional<Object>> boxCreate(long giftId) {
        Map<String, Object> params = new HashMap<>();
        params.put("giftId", giftId);
        return HttpBuilder.newInstance()
                .url(PATH_BOX_CREATE)
                .params(params)
                .buildOptional(Object.class);
    }
}
