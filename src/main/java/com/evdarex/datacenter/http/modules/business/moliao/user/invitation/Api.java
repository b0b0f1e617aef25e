/*
 * Builds invitation requests, each returned as an RxJava Single: the caller's invitation info and
 * user info, invite code binding, income details, invited users, the reward ranking, the parent
 * inviter and the code application list. Most methods serialize a JSONObject and pass it to
 * HttpBuilder through jsonParams, while getBindCodeApplyList passes a map through params instead.
 * A JSONException while building a body is returned as an errored Single, except for the optional
 * fields in bind. No state is kept between calls.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.invitation;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindCodeListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.IncomeDetailBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.ParentInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.RewardRankListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UsersBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private static final String PATH_INFO = "/api/user/invitation/info";
    private static final String PATH_BIND = "/api/user/invitation/bind";
    private static final String PATH_INCOME_DETAIL = "/api/user/invitation/income/detail";
    private static final String PATH_REWARD_RANK_LIST = "/api/user/invitation/reward/rank_list";
    private static final String PATH_USERS = "/api/user/invitation/users";
    private static final String PATH_PARENT_ID = "/api/user/invitation/parent";
    private static final String PATH_USER_BIND = "/api/user/invitation/user_info";
    private static final String PATH_USER_INFO = "/api/user/invitation/user_info";
    private static final String PATH_BIND_CODE_LIST = "/api/user/apply/list";

    /**
     * Sends an empty JSON object, {}, as the body; info does the same.
     */
    public static Single<UserInfoBean> userInfo() {
        return HttpBuilder.newInstance()
                .url(PATH_USER_INFO)
                .jsonParams(new JSONObject().toString())
                .build(UserInfoBean.class);
    }

    /**
     * Page-number paging: pageNo and pageSize go into the JSON body, as in rewardRankList.
     */
    public static Single<IncomeDetailBean> incomeDetail(int pageNo, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_INCOME_DETAIL)
                .jsonParams(jsonObject.toString())
                .build(IncomeDetailBean.class);
    }

    /**
     * Cursor paging: lastId is left out when null, so users(null, 20) sends {"pageSize":20} for
     * the first page and users(123L, 20) sends {"lastId":123,"pageSize":20}.
     */
    public static Single<UsersBean> users(Long lastId, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (lastId != null) {
                jsonObject.put("lastId", lastId);
            }
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_USERS)
                .jsonParams(jsonObject.toString())
                .build(UsersBean.class);
    }

    public static Single<RewardRankListBean> rewardRankList(int pageNo, int pageSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_REWARD_RANK_LIST)
                .jsonParams(jsonObject.toString())
                .build(RewardRankListBean.class);
    }

    public static Single<InfoBean> info() {
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .jsonParams(new JSONObject().toString())
                .build(InfoBean.class);
    }

    public static Single<Optional<BindBean>> bind(String code) {
        // Fixes bindType to 0 and pic to null. Since bindType is non-null it is sent, while
        // org.json drops a key put with null, so the body is {"code":...,"bindType":0}.
        return bind(0, code, null);
    }


    public static Single<Optional<BindBean>> bind(Integer bindType, String code, String pic) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
        } catch (JSONException e) {
            return Single.error(e);
        }
        // bindType and pic are sent only together and only when bindType is non-null, so a pic
        // given with a null bindType is not sent.
        if (bindType != null) {
            try {
                jsonObject.put("bindType", bindType);
                jsonObject.put("pic", pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return HttpBuilder.newInstance()
                .url(PATH_BIND)
                .jsonParams(jsonObject.toString())
                .buildOptional(BindBean.class);
    }

    /**
     * Passes an empty string rather than {} as the JSON body.
     */
    public static Single<ParentInfo> parentId() {
        return HttpBuilder.newInstance()
                .url(PATH_PARENT_ID)
                .jsonParams("")
                .build(ParentInfo.class);
    }

    public static Single<BindCodeListBean> getBindCodeApplyList(int pageNo, int pageSize) {
        // Uses map params instead of a JSON body for the apply list path.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_BIND_CODE_LIST)
                .params(params)
                .build(BindCodeListBean.class);
    }
}
