/*
 * Builds user-account requests for ban and block lists, the ban state of given users, phone
 * binding, feedback and the free-call setting, each as a static method returning an RxJava Single.
 * Every method fills in request data, then chains HttpBuilder.newInstance().url(path), either a
 * params map or a JSON string through jsonParams, and build or buildOptional with the bean class
 * the response is parsed into. The class keeps no mutable state; the only shared values are the
 * path constants and the feedback type codes, so the methods can be called in any order.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.common;

import androidx.annotation.IntDef;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanStateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BindPhoneBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BindPhoneState;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.CallFreeSetting;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.FeedbackBean;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /*提交反馈*/
    public static final int TYPE_ACCOUNT = 0;//账号问题
    public static final int TYPE_VERIFY = 1;//认证问题
    public static final int TYPE_DIAMOND = 2;//钻石问题
    public static final int TYPE_RECHARGE = 3;//充值问题
    public static final int TYPE_LIAO_BI = 4;//聊币问题
    public static final int TYPE_WITHDRAW = 5;//提现问题
    public static final int TYPE_CHEAT = 6;//作弊举报
    public static final int TYPE_REPORT = 7;//投诉举报
    public static final int TYPE_OTHER = 8;//其他问题
    @IntDef({TYPE_ACCOUNT, TYPE_VERIFY, TYPE_DIAMOND, TYPE_RECHARGE, TYPE_LIAO_BI, TYPE_WITHDRAW, TYPE_CHEAT, TYPE_REPORT, TYPE_OTHER,})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    private static final String PATH_BAN_LIST = "/api/user/ban/list";
    private static final String PATH_BLOCK_LIST = "/api/user/block/list";
    private static final String PATH_BAN_STATE = "/api/user/ban/state";
    private static final String PATH_FEEDBACK = "/api/user/feedback";
    private static final String PATH_CALL_FREE_SETTING = "/api/user/call/free/setting";
    private static final String PATH_BIND_PHONE_STATE = "/api/user/phone/bindstate";
    private static final String PATH_BIND_PHONE = "/api/user/phone/bind";

    /**
     * Sends the page number and size as map entries with no range check; blockList below builds
     * the same two entries for another path.
     */
    public static Single<BanListBean> banList(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_BAN_LIST)
                .params(params)
                .build(BanListBean.class);
    }

    public static Single<BlockListBean> blockList(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_BLOCK_LIST)
                .params(params)
                .build(BlockListBean.class);
    }

    /**
     * The list goes into the map as one value without conversion, and a null list is stored as a
     * null value.
     */
    public static Single<BanStateBean> banState(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_BAN_STATE)
                .params(params)
                .build(BanStateBean.class);
    }

    public static Single<BindPhoneState> getBindPhoneState() {
        // An empty map is still passed, so this request takes the same params path as the others
        // but with no fields; canFreeSetting does the same.
        Map<String, Object> params = new HashMap<>();
        return HttpBuilder.newInstance()
                .url(PATH_BIND_PHONE_STATE)
                .params(params)
                .build(BindPhoneState.class);
    }

    public static Single<Optional<FeedbackBean>> feedback(@TYPE int type, String content, List<String> imgList, String contact) {
        // Builds a JSON body rather than a map; for example, type TYPE_REPORT, content "slow",
        // images ["a.jpg"] and no contact give {"type":7,"content":"slow","images":["a.jpg"]}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("content", content);
            // Images and contact are added only when non-null, so in that case the server sees the
            // key absent rather than null.
            if (imgList != null) {
                JSONArray jsonArray = new JSONArray();
                for (String img : imgList) {
                    jsonArray.put(img);
                }
                jsonObject.put("images", jsonArray);
            }
            if (contact != null) {
                jsonObject.put("contact", contact);
            }
        } catch (JSONException e) {
            // A JSON failure is returned as an errored Single instead of being thrown, so
            // subscribers receive it through onError.
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_FEEDBACK)
                .jsonParams(jsonObject.toString())
                .buildOptional(FeedbackBean.class);
    }

    public static Single<CallFreeSetting> canFreeSetting() {
        Map<String, Object> params = new HashMap<>();
        return HttpBuilder.newInstance()
                .url(PATH_CALL_FREE_SETTING)
                .params(params)
                .build(CallFreeSetting.class);
    }

    /**
     * Binds the phone to the account with the SMS code sent to it.
     */
    public static Single<Optional<BindPhoneBean>> bindPhone(String phone, String code) {
        // Phone and code go as plain map entries, and the result is wrapped with buildOptional,
        // unlike the state query above, which uses build.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return HttpBuilder.newInstance()
                .url(PATH_BIND_PHONE)
                .params(params)
                .buildOptional(BindPhoneBean.class);
    }
}
