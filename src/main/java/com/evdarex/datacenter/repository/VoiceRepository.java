package com.evdarex.datacenter.repository;

import com.blankj.utilcode.util.Utils;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.PaySuccessEvent;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.NotifyBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.OrderState;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.PayOrderBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.EggSmashBean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.repository.beans.LiaoBi2DiamondExchangeItemBean;

import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coins and recharge: pay orders and their state, the coin to diamond exchange item, the hall and
 * room configs (gifts, hammers), the golden egg game and the users' voice identify info.
 */
public class VoiceRepository extends BaseRepository implements INotifyHandler {
    private static volatile VoiceRepository sInstance;
    private static final String PATH_ROOM_CONFIG = "/api/room/config";
    private static final String PATH_EGG_SMASH = "/api/room/game/egg/smash";

    /**
     * Kept for the process: the room config only changes with a server release.
     */
    private volatile ConfigBean mRoomConfig;

    private VoiceRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static VoiceRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * Creates the pay order of a recharge item (a goods of the virtual mall) for the channel.
     * packageName and couponId are not sent: the order Api has no field for them.
     */
    public Single<PayOrderBean> recharge(String packageName, long channelId, long itemId, Long couponId) {
        return com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.Api.submitOrder(itemId, 1, channelId);
    }

    /**
     * Tells the server what the pay SDK reported (Api.STATE_CANCEL, STATE_SUCCESS, STATE_FAILED).
     * The server confirms a paid order with the pay-success notify (PaySuccessEvent).
     */
    public Single<Optional<NotifyBean>> rechargeNotify(long orderId, int state) {
        return com.evdarex.datacenter.http.modules.base.paywithdraw.pay.Api.notify(orderId, state);
    }

    public Single<OrderState> orderState(long orderId) {
        return com.evdarex.datacenter.http.modules.base.paywithdraw.pay.Api.orderState(orderId);
    }

    /**
     * The exchange shop sells diamonds for coins: its first goods is the exchange item, its price
     * the coins of one diamond.
     */
    public Single<LiaoBi2DiamondExchangeItemBean> getLiaoBi2DiamondExchangeItem() {
        return getConfigPreferLocal()
                .flatMap(config -> com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.Api.getGoods(Collections.singletonList(config.getExchangeShopId())))
                .map(bean -> {
                    if (bean.getGoods() == null || bean.getGoods().length == 0) {
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_http_response_format_error));
                    }
                    LiaoBi2DiamondExchangeItemBean item = new LiaoBi2DiamondExchangeItemBean();
                    item.setId(bean.getGoods()[0].getId());
                    item.setPrice((long) bean.getGoods()[0].getPrice());
                    return item;
                });
    }

    /**
     * The hall config of this app is the MoLiao one (a subclass of the voice hall config).
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean> getConfigPreferLocal() {
        return MoLiaoRepository.getInstance().getConfigPreferLocal();
    }

    public Single<ConfigBean> getRoomConfigPreferLocal() {
        ConfigBean config = mRoomConfig;
        if (config != null) {
            return Single.just(config);
        }
        return HttpBuilder.newInstance()
                .url(PATH_ROOM_CONFIG)
                .build(ConfigBean.class)
                .map(bean -> {
                    mRoomConfig = bean;
                    return bean;
                });
    }

    /**
     * Breaks num golden eggs with hammers of the room config (from the bag, else bought with
     * coins); the gifts they held go to the bag.
     */
    public Single<EggSmashBean> smashEgg(long hammerId, int num) {
        Map<String, Object> params = new HashMap<>();
        params.put("hammerId", hammerId);
        params.put("num", num);
        return HttpBuilder.newInstance()
                .url(PATH_EGG_SMASH)
                .params(params)
                .build(EggSmashBean.class);
    }

    public Single<InfoBean> getVoiceIdentifyInfo(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.base.user.voice.Api.info(userIds);
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        if (type == Constants.TYPE_MO_LIAO_MQTT_PAY_SUCCESS) {
            getEventBus().post(new PaySuccessEvent());
        }
    }
}
