/*
 * Wraps five task endpoints, each as one HttpBuilder request returned as a Single. The task list
 * and a single task are read by id, and the reward of a task is claimed by the same id. The
 * new-user gift bag is queried first through registerInfo, whose isOpen and isAward flags tell
 * whether registerAward has anything to claim. Claim calls return the reward type and amount.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ReceiveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.RegisterAwardBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.RegisterInfoBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Tasks: the task list, rewards and the gift bag of new users.
 */
public class Api {
    /**
     * Parameterless list of tasks.
     */
    private static final String PATH_LIST = "/api/user/taskv2/list";
    /**
     * One task, selected by its "taskId" param.
     */
    private static final String PATH_INFO = "/api/user/taskv2/info";
    /**
     * Claims the reward of one task, selected by "taskId".
     */
    private static final String PATH_RECEIVE = "/api/user/taskv2/receive";
    private static final String PATH_REGISTER_INFO = "/api/user/taskv2/register/info";
    private static final String PATH_REGISTER_AWARD = "/api/user/taskv2/register/award";

    public static Single<ListBean> list() {
        return HttpBuilder.newInstance()
                .url(PATH_LIST)
                .build(ListBean.class);
    }

    /**
     * Parses the reply as ListV2Bean.TaskBean, which declares no fields, so no task data can be
     * read from it.
     */
    public static Single<ListV2Bean.TaskBean> info(long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .params(params)
                .build(ListV2Bean.TaskBean.class);
    }

    /**
     * Uses the same "taskId" key as info, so an id from the list can be passed to both.
     */
    public static Single<ReceiveBean> receive(long taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);
        return HttpBuilder.newInstance()
                .url(PATH_RECEIVE)
                .params(params)
                .build(ReceiveBean.class);
    }

    /**
     * Empty when the server has no gift bag for new users.
     */
    public static Single<Optional<RegisterInfoBean>> registerInfo() {
        // Uses buildOptional so that a missing gift bag becomes an empty Optional rather than a
        // parsed object.
        return HttpBuilder.newInstance()
                .url(PATH_REGISTER_INFO)
                .buildOptional(RegisterInfoBean.class);
    }

    /**
     * Sends no params and returns the granted reward as a type and an amount.
     */
    public static Single<RegisterAwardBean> registerAward() {
        return HttpBuilder.newInstance()
                .url(PATH_REGISTER_AWARD)
                .build(RegisterAwardBean.class);
    }
}
