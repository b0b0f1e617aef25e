/*
 * Wraps the user-info HTTP endpoints as static methods. Each method returns an RxJava Single built
 * through HttpBuilder from a parameter map (or a JSON body), a path constant and the bean class to
 * parse the reply into. The lookup and remark calls go further: after the request succeeds they
 * write the returned or edited users into the local store behind UserInfoProxy. Any store error is
 * swallowed, and the original server response is still emitted. The class keeps no state beyond
 * its path constants, so the calls are independent and can run in any order.
 */
package com.evdarex.datacenter.http.modules.base.user.baseinfo;

import com.alibaba.fastjson.JSON;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.DeleteRemarkBean;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.DeviceInfo;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.SearchUsersBean;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.SetRemarkBean;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.UsersInfoBean;
import com.evdarex.datacenter.proxy.UserInfoProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every endpoint is a static method.
 */
public final class Api {
    //用户信息
    private static final String PATH_USER_INFO = "/api/user/info/userInfo";
    //根据用户名获得用户信息
    private static final String PATH_USER_INFO_BY_NAME = "/api/user/info/userInfoByName";
    //搜索用户信息
    private static final String PATH_SEARCH_USERS = "/api/user/info/searchUsers";
    //设置备注
    private static final String PATH_SET_REMARK = "/api/user/info/setRemark";
    //删除备注
    private static final String PATH_DELETE_REMARK = "/api/user/info/deleteRemark";
    //激活用户
    private static final String PATH_UPD_USER_STATE = "/api/user/mine/compensation";
    //上传设备信息
    private static final String PATH_UPD_USER_DEVICE = "/api/user/mine/device";
    //获得 是否属于设置白名单
    private static final String PATH_GET_USER_DEVICE = "/api/user/mine/device/white";
    //获得用户推荐团队 开关
    private static final String PATH_GET_USER_INVITE_SWITCH = "/api/user/mine/invite/switch";

    //搜索用户信息
    public static Single<SearchUsersBean> searchUsers(String keyWord) {
        // The keyword is put into the map exactly as given, with no trimming or empty check.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("keyWord", keyWord);
        return HttpBuilder.newInstance()
                .url(PATH_SEARCH_USERS)
                .params(params)
                .build(SearchUsersBean.class);
    }

    //用户信息
    public static Single<UsersInfoBean> userInfo(List<Long> userIds) {
        final HashMap<String, Object> params = new HashMap<>();
        // The id list itself goes into the map; how a list is encoded on the wire is left to
        // HttpBuilder.
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_USER_INFO)
                .params(params)
                .build(UsersInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bean -> {
                    // Only entries whose code is CODE_SUCCESS become TUser rows. For example, a
                    // reply with codes [0, 1, 0] yields two users to cache and skips the not-found
                    // one. The users array must be non-null, or this loop throws and fails the
                    // Single.
                    final List<TUser> users = new ArrayList<>();
                    for (UsersInfoBean.UserInfoBean userInfo : bean.getUsers()) {
                        if (userInfo.getCode() == UsersInfoBean.UserInfoBean.CODE_SUCCESS) {
                            users.add(userInfo.toUser());
                        }
                    }
                    // With nothing to store, the proxy call is skipped and the response is emitted
                    // as is.
                    if (users.size() == 0) {
                        return Single.just(bean);
                    } else {
                        // onErrorReturn turns a failed write into true, so a cache problem cannot
                        // fail the request; map then drops the proxy's result and emits the server
                        // bean.
                        return UserInfoProxy.getInstance().addOrUpdateList(users)
                                .onErrorReturn(throwable -> true)
                                .map(newAdd -> bean);
                    }
                });
    }

    //根据用户名获得用户信息
    public static Single<UsersInfoBean> userInfoByNames(List<String> names) {
        final HashMap<String, Object> params = new HashMap<>();
        // Names are sent as one comma-joined string. For example, ["ann", "bo"] becomes "ann,bo",
        // and an empty list gives an empty string.
        params.put("names", String.join(",", names));
        return HttpBuilder.newInstance()
                .url(PATH_USER_INFO_BY_NAME)
                .params(params)
                .build(UsersInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bean -> {
                    // Same filter-and-cache step as userInfo: only CODE_SUCCESS entries are
                    // stored, and the server bean is emitted whether or not the store write
                    // succeeds.
                    final List<TUser> users = new ArrayList<>();
                    for (UsersInfoBean.UserInfoBean userInfo : bean.getUsers()) {
                        if (userInfo.getCode() == UsersInfoBean.UserInfoBean.CODE_SUCCESS) {
                            users.add(userInfo.toUser());
                        }
                    }
                    if (users.size() == 0) {
                        return Single.just(bean);
                    } else {
                        return UserInfoProxy.getInstance().addOrUpdateList(users)
                                .onErrorReturn(throwable -> true)
                                .map(newAdd -> bean);
                    }
                });
    }

    /**
     * 设置备注
     */
    public static Single<Optional<SetRemarkBean>> setRemark(long userId, String remark) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("remark", remark);
        return HttpBuilder.newInstance()
                .url(PATH_SET_REMARK)
                .params(params)
                .buildOptional(SetRemarkBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(optionalBean -> UserInfoProxy.getInstance().getByUserId(userId)
                        .onErrorReturn(throwable -> Optional.empty())
                        .flatMap(optional -> {
                            // A failed or empty local lookup leaves the store untouched; the
                            // remark is written only into a user UserInfoProxy already holds.
                            if (!optional.isPresent()) {
                                return Single.just(optionalBean);
                            } else {
                                final TUser user = optional.get();
                                // The TUser returned by the lookup is changed in place and then
                                // saved back through addOrUpdateList as a one-element list.
                                user.setRemark(remark);
                                return UserInfoProxy.getInstance().addOrUpdateList(Collections.singletonList(user))
                                        .onErrorReturn(throwable -> true)
                                        .map(newAdd -> optionalBean);
                            }
                        }));
    }

    /**
     * 删除备注
     */
    public static Single<Optional<DeleteRemarkBean>> deleteRemark(long userId) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // There is no observeOn here, so the lookup and save below run on whichever thread the
        // request emits on, unlike in setRemark.
        return HttpBuilder.newInstance()
                .url(PATH_DELETE_REMARK)
                .params(params)
                .buildOptional(DeleteRemarkBean.class)
                .flatMap(optionalBean -> UserInfoProxy.getInstance().getByUserId(userId)
                        .onErrorReturn(throwable -> Optional.empty())
                        .flatMap(optional -> {
                            if (!optional.isPresent()) {
                                return Single.just(optionalBean);
                            } else {
                                final TUser user = optional.get();
                                // Clearing the remark sets it to null, not to an empty string.
                                user.setRemark(null);
                                return UserInfoProxy.getInstance().addOrUpdateList(Collections.singletonList(user))
                                        .onErrorReturn(throwable -> true)
                                        .map(newAdd -> optionalBean);
                            }
                        }));
    }

    /**
     * Posts an empty parameter map; the reply is parsed as a plain Object and delivered on the
     * Android main thread.
     */
    public static Single<Object> updMyOnlineState() {
        final HashMap<String, Object> params = new HashMap<>();
        return HttpBuilder.newInstance()
                .url(PATH_UPD_USER_STATE)
                .params(params)
                .build(Object.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传设备信息
     */
    public static Single<Object> postMyDeviceInfo(DeviceInfo deviceInfo) {
        // Unlike the other calls, this sends the whole DeviceInfo, serialized by fastjson, as a
        // JSON body instead of a parameter map.
        return HttpBuilder.newInstance()
                .url(PATH_UPD_USER_DEVICE)
                .jsonParams(JSON.toJSONString(deviceInfo))
                .build(Object.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获得 是否属于设置白名单
     */
    public static Single<HashMap> getMyDeviceInfo(String androidId) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("androidId", androidId);
        // The reply stays an untyped HashMap, so callers must read its keys themselves.
        return HttpBuilder.newInstance()
                .url(PATH_GET_USER_DEVICE)
                .params(params)
                .build(HashMap.class)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获得用户推荐团队 开关
     */
    public static Single<HashMap> getInviteSwitch() {
        // Same empty-map pattern as updMyOnlineState; the switch value comes back inside a raw
        // HashMap.
        final HashMap<String, Object> params = new HashMap<>();
        return HttpBuilder.newInstance()
                .url(PATH_GET_USER_INVITE_SWITCH)
                .params(params)
                .build(HashMap.class)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
