/*
 * Builds the requests for one-to-one call signalling, face checks and call pricing. Each static
 * method fills a request body from its arguments, passes it with one endpoint path to a fresh
 * HttpBuilder, and returns a Single of the response bean. Two body styles are used: some methods
 * pass a Map through params(), others serialise an org.json JSONObject and pass the text through
 * jsonParams(). Methods that end in buildOptional wrap the bean in Optional, and the rest return
 * it directly. Most methods send one id (callId, notifyId or userId); apply and back also send
 * type and an optional price, applyVideo and agree send two ids, and two methods send an empty
 * object.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.call;

import android.util.Log;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.ApplyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.ApplyVideoBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.ApplyVideoVariableBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.BackBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.CancelBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.CancelVideoBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.DetectFaceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.EndBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.PriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RandomVideoMatchUserBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RefuseBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RefuseVideoCountBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话相关接口
 */
public class Api {

    /**
     * Used only by getUserCallPriceByCallId, which looks the price up by callId; PATH_PRICE below
     * is the userId-based lookup used by price().
     */
    private static final String PATH_CALL_PRICE = "/api/chat/call/price/now"; //获取通话的价格


    //通话申请
    public static final String PATH_APPLY = "/api/chat/call/apply";
    /**
     * Each KEY_ constant holds "userId", but only apply() reads its constant; back() and agree()
     * write the literal, so changing a constant does not change those bodies.
     */
    public static final String KEY_APPLY_USER_ID = "userId";

    //通话返回
    public static final String PATH_BACK = "/api/chat/call/back";
    public static final String KEY_BACK_USER_ID = "userId";

    /**
     * Cancel, refuse and end send Map params keyed by callId and return Optional beans, so callers
     * receive a possibly empty wrapper rather than the bean.
     */
    private static final String PATH_CANCEL = "/api/chat/call/cancel";

    public static final String PATH_AGREE = "/api/chat/call/agree";
    public static final String KEY_AGREE_USER_ID = "userId";

    private static final String PATH_REFUSE = "/api/chat/call/refuse";

    private static final String PATH_END = "/api/chat/call/end";

    private static final String PATH_DETECT_FACE = "/api/chat/call/detect_face";

    private static final String PATH_NO_FACE = "/api/chat/call/no_face";


    private static final String PATH_INTIMACY = "/api/chat/call/intimacy";

    private static final String PATH_PRICE = "/api/chat/call/price";

    private static final String PATH_REFUSE_VIDEO_COUNT = "/api/chat/call/refuse_video_count";

    /**
     * Keyed by notifyId, the same field that applyVideo sends with its userId.
     */
    private static final String PATH_CANCEL_VIDEO = "/api/chat/call/cancel/video";
    //申请视频聊天
    public static final String PATH_APPLY_VIDEO = "/api/chat/call/apply/video";
    public static final String KEY_APPLY_VIDEO_USER_ID = "userId";

    //申请视频通话变成视频
    public static final String PATH_APPLY_VIDEO_VARIABLE = "/api/chat/call/apply/video/variable";
    public static final String KEY_APPLY_VIDEO_VARIABLE_USER_ID = "userId";

    private static final String PATH_RANDOM_VIDEO_MATCH_USER = "/api/chat/call/random/video_match_user";

    /**
     * 通话申请
     * @param userId 被叫id
     * @param type 通话类型
     * @param price 价格，可为null，为null时不传
     */
    public static Single<ApplyBean> apply(long userId,
                                          int type,
                                          Integer price) {
        // userId and type are always put; HashMap keeps no insertion order, so the order of the
        // keys is not fixed.
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_APPLY_USER_ID, userId);
        params.put("type", type);
        // A null price is left out entirely rather than sent as null: apply(42, 1, null) carries
        // only userId=42 and type=1, while apply(42, 1, 30) adds price=30.
        if (price != null) {
            params.put("price", price);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_APPLY)
                .params(params)
                .build(ApplyBean.class);
    }

    /**
     * 通话返回
     * @param userId 被叫id
     * @param type 通话类型
     * @param price 价格，可为null，为null时不传
     */
    public static Single<BackBean> back(long userId,
                                        int type,
                                        Integer price) {
        // back() carries the same fields as apply() but serialises them as a JSON body instead of
        // a map, so the two endpoints receive different encodings of the same data.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId);
            jo.put("type", type);
            if (price != null) {
                jo.put("price", price);
            }
        } catch (JSONException e) {
            // JSONObject.put declares the checked JSONException; returning Single.error hands it
            // to the subscriber's error path instead of throwing from this factory method, and the
            // other JSON-based methods follow the same pattern.
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_BACK)
                .jsonParams(jo.toString())
                .build(BackBean.class);
    }

    /**
     * The body holds only userId; unlike applyVideo, no notifyId is sent.
     */
    public static Single<ApplyVideoVariableBean> applyVideoVariable(long userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_APPLY_VIDEO_VARIABLE)
                .jsonParams(jo.toString())
                .build(ApplyVideoVariableBean.class);
    }

    /**
     * The response is parsed by buildOptional, so the result is an Optional around CancelVideoBean
     * rather than the bean itself.
     */
    public static Single<Optional<CancelVideoBean>> cancelVideo(long notifyId){
        JSONObject jo = new JSONObject();
        try {
            jo.put("notifyId", notifyId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_CANCEL_VIDEO)
                .jsonParams(jo.toString())
                .buildOptional(CancelVideoBean.class);
    }

    /**
     * 申请视频聊天
     * @param notifyId 通知ID
     * @param userId 被叫id
     */
    public static Single<ApplyVideoBean> applyVideo(long notifyId,long userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("notifyId", notifyId);
            jo.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_APPLY_VIDEO)
                .jsonParams(jo.toString())
                .build(ApplyVideoBean.class);
    }

    /**
     * Map params like apply(), keyed only by callId.
     */
    public static Single<Optional<CancelBean>> cancel(long callId) {
        Map<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        return HttpBuilder
                .newInstance()
                .url(PATH_CANCEL)
                .params(params)
                .buildOptional(CancelBean.class);
    }

    /**
     * Sends both callId and userId, and unlike cancel, refuse and end the result is a plain
     * AgreeBean, not an Optional.
     */
    public static Single<AgreeBean> agree(long callId,long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        params.put("userId", userId);
        return HttpBuilder
                .newInstance()
                .url(PATH_AGREE)
                .params(params)
                .build(AgreeBean.class);
    }

    public static Single<Optional<RefuseBean>> refuse(long callId) {
        Map<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        return HttpBuilder
                .newInstance()
                .url(PATH_REFUSE)
                .params(params)
                .buildOptional(RefuseBean.class);
    }

    public static Single<Optional<EndBean>> end(long callId) {
        Map<String, Object> params = new HashMap<>();
        params.put("callId", callId);
        return HttpBuilder
                .newInstance()
                .url(PATH_END)
                .params(params)
                .buildOptional(EndBean.class);
    }

    /**
     * detectFace and onNoFace post the same one-field callId body to different paths, and both
     * parse the reply as DetectFaceBean.
     */
    public static Single<Optional<DetectFaceBean>> detectFace(long callId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("callId", callId);
        } catch (JSONException e){
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_DETECT_FACE)
                .jsonParams(jo.toString())
                .buildOptional(DetectFaceBean.class);
    }

    public static Single<Optional<DetectFaceBean>> onNoFace(long callId) {
        // Logs the callId at debug level under the tag "TAG" before the request is built; this is
        // the only method here that logs.
        Log.d("TAG","没人脸检测: "+callId);
        JSONObject jo = new JSONObject();
        try {
            jo.put("callId", callId);
        } catch (JSONException e){
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_NO_FACE)
                .jsonParams(jo.toString())
                .buildOptional(DetectFaceBean.class);
    }

    public static Single<IntimacyBean> intimacy(long userId){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder
                .newInstance()
                .url(PATH_INTIMACY)
                .params(params)
                .build(IntimacyBean.class);
    }

    /**
     * A new JSONObject with no fields serialises to "{}", so this request carries an empty JSON
     * object; no try block is needed because put is never called.
     */
    public static Single<RefuseVideoCountBean> refuseVideoCount(){
        JSONObject jo = new JSONObject();
        return HttpBuilder
                .newInstance()
                .url(PATH_REFUSE_VIDEO_COUNT)
                .jsonParams(jo.toString())
                .build(RefuseVideoCountBean.class);
    }

    /**
     * Sends the same empty "{}" body as refuseVideoCount, since the method takes no arguments.
     */
    public static Single<RandomVideoMatchUserBean> randomVideoMatchUser(){
        JSONObject jo = new JSONObject();
        return HttpBuilder
                .newInstance()
                .url(PATH_RANDOM_VIDEO_MATCH_USER)
                .jsonParams(jo.toString())
                .build(RandomVideoMatchUserBean.class);
    }

    /**
     * 获取用户当前最新的通话价格
     * @param userId 用户id
     */
    public static Single<PriceBean> price(long userId) {
        // Looks the price up by userId on PATH_PRICE; getUserCallPriceByCallId returns the same
        // PriceBean type from a callId instead.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_PRICE)
                .jsonParams(jo.toString())
                .build(PriceBean.class);
    }

    /**
     * 获取用户当前最新的通话价格
     * @param callId 呼叫id
     */
    public static Single<PriceBean> getUserCallPriceByCallId(long callId) {
        // Keyed by callId and sent to PATH_CALL_PRICE, so a price tied to an existing call can be
        // fetched with only the call id.
        JSONObject jo = new JSONObject();
        try {
            jo.put("callId", callId);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_CALL_PRICE)
                .jsonParams(jo.toString())
                .build(PriceBean.class);
    }
}
