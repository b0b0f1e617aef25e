/*
 * Static wrappers for the chat-setting endpoints. Each builds one request on a fresh HttpBuilder
 * and returns an RxJava Single, so the calls share no state apart from the constant paths. The
 * read calls (info, userInfo, infoNew, config, getUserPriceresttingConfig) map the response
 * directly to a bean with build. The toggle and price setters send a one-entry params map and use
 * buildOptional, so they deliver their bean wrapped in Optional.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.setting;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.GeneralPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBeanNew;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.MatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ResetPriceConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VideoPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VoicePriceBean;

import io.reactivex.Single;

import java.util.HashMap;

import org.json.JSONObject;

public class Api {

    private static final String PATH_INFO = "/api/chat/setting/info";//个人信息配置
    /**
     * The trailing slash lets userInfo append the id as the last path segment, e.g. userId 42
     * gives "/api/chat/setting/info/42".
     */
    private static final String PATH_USER_INFO = "/api/chat/setting/info/";//他人信息
    private static final String PATH_INFO_NEW = "/api/chat/setting/tactics";
    private static final String PATH_MATCH = "/api/chat/setting/match";//开启匹配
    private static final String PATH_RESETING = "/api/chat/setting/reseting";//新用户重聊优惠
    private static final String PATH_GENERAL_PRICE = "/api/chat/setting/general_price";//通用价格
    private static final String PATH_VOICE_PRICE = "/api/chat/setting/voice_price";//语音价格
    private static final String PATH_VIDEO_PRICE = "/api/chat/setting/video_price";//视频价格
    private static final String PATH_CONFIG = "/api/chat/setting/config";//价格配置表
    private static final String PATH_RESETING_CONFIG = "/api/chat/setting/config/reseting";//新用户重聊优惠价格配置
    private static final String PATH_GREET_OPEN = "/api/chat/setting/greet/open";//是否开启打招呼

    public static Single<InfoBean> info(){
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .build(InfoBean.class);
    }
    /**
     * Unlike info, the target user goes into the URL path rather than into the params.
     */
    public static Single<InfoBean> userInfo(Long userId){
        return HttpBuilder.newInstance()
                .url(PATH_USER_INFO + userId)
                .build(InfoBean.class);
    }
    public static Single<InfoBeanNew> infoNew(){
        return HttpBuilder.newInstance()
                .url(PATH_INFO_NEW)
                .build(InfoBeanNew.class);
    }
    /**
     * 开启匹配
     */
    public static Single<Optional<MatchBean>> match(boolean open){
        // The boolean is autoboxed under the key "open"; reseting sends the same single key and
        // differs only in its path.
        HashMap<String, Object> map = new HashMap<>();
        map.put("open", open);
        return HttpBuilder.newInstance()
                .url(PATH_MATCH)
                .params(map)
                .buildOptional(MatchBean.class);
    }
    /**
     * 新用户重聊优惠
     */
    public static Single<Optional<MatchBean>> reseting(boolean open){
        // The response is typed as MatchBean, the same bean that match uses.
        HashMap<String, Object> map = new HashMap<>();
        map.put("open", open);
        return HttpBuilder.newInstance()
                .url(PATH_RESETING)
                .params(map)
                .buildOptional(MatchBean.class);
    }

    /**
     * 通用价格
     */
    public static Single<Optional<GeneralPriceBean>> generalPrice(long price){
        // The price is sent as a long under "price"; voicePrice and videoPrice build the same
        // one-key map against their own paths and beans.
        HashMap<String, Object> map = new HashMap<>();
        map.put("price", price);
        return HttpBuilder.newInstance()
                .url(PATH_GENERAL_PRICE)
                .params(map)
                .buildOptional(GeneralPriceBean.class);
    }
    /**
     * 语音价格
     */
    public static Single<Optional<VoicePriceBean>> voicePrice(long price){
        HashMap<String, Object> map = new HashMap<>();
        map.put("price", price);
        return HttpBuilder.newInstance()
                .url(PATH_VOICE_PRICE)
                .params(map)
                .buildOptional(VoicePriceBean.class);
    }
    /**
     * 视频价格
     */
    public static Single<Optional<VideoPriceBean>> videoPrice(long price){
        HashMap<String, Object> map = new HashMap<>();
        map.put("price", price);
        return HttpBuilder.newInstance()
                .url(PATH_VIDEO_PRICE)
                .params(map)
                .buildOptional(VideoPriceBean.class);
    }

    /**
     * 价格配置表
     */
    public static Single<ConfigBean> config(){
        // Sends an empty JSON object "{}" as the body through jsonParams instead of a params map,
        // and uses build, so the ConfigBean comes back unwrapped.
        return HttpBuilder.newInstance()
                .url(PATH_CONFIG)
                .jsonParams(new JSONObject().toString())
                .build(ConfigBean.class);
    }
    /**
     * 新用户重聊优惠价格配置
     * @param userId 用户id
     */
    public static Single<ResetPriceConfigBean> getUserPriceresttingConfig(Long userId) {
        // Only the user id is sent, under the key "userId"; the result comes through build rather
        // than buildOptional.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_RESETING_CONFIG)
                .params(map)
                .build(ResetPriceConfigBean.class);
    }
    /**
     * 是否开启自动打招呼
     */
    public static Single<HashMap> getIsOpenGreet() {
        // An empty params map is sent, and the response is typed as a raw HashMap, so its keys and
        // value types are unchecked.
        return HttpBuilder.newInstance()
                .url(PATH_GREET_OPEN)
                .params(new HashMap<>()).build(HashMap.class);
    }
}
