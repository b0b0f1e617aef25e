/*
 * Reads and changes user display and notification settings, each as a static method returning an
 * RxJava Single from HttpBuilder. Reads send an empty JSON object to a path ending in info and
 * parse the result into a matching bean; writes send {"allow": value} to the base setting path and
 * return an Optional. The level, medal and position settings each have a read path and a write
 * path, paired as showMyLevel with showLevel, showShowMedal with updShowMedal, and
 * getShowMyPositionSetting with showPositionSwitch. No state is kept, so calls can be made in any
 * order.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.setting;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.MatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ContentNotificationBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.OppositeSexRecommendBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowGuardBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowLevelInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowMedalInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.ShowPositionBean;

import io.reactivex.Single;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * Write paths; each takes a body with a single allow flag.
     */
    private static final String PATH_INFO = "/api/user/setting/info";
    private static final String PATH_CONTENT_NOTIFICATION = "/api/user/setting/content_notification";
    private static final String PATH_OPPOSITE_SEX_RECOMMEND = "/api/user/setting/opposite_sex_recommend";
    private static final String PATH_SHOW_GUARD = "/api/user/setting/show_guard";
    private static final String PATH_SHOW_LEVEL = "/api/user/setting/show_level";
    private static final String PATH_SHOW_MEDAL = "/api/user/setting/show_medal";
    private static final String PATH_SHOW_POSITION = "/api/user/setting/position";
    /**
     * 查看自己勋章是否展示
     */
    private static final String SHOW_MEDAL = "/api/user/setting/show_medal/info";
    /**
     * 查看自己等级是否展示
     */
    private static final String SHOW_LEVEL = "/api/user/setting/show_level/info";
    /**
     * Read path for the position switch, which showPositionSwitch writes through
     * PATH_SHOW_POSITION.
     */
    private static final String SHOW_POSITION = "/api/user/setting/position/info";
    /**
     * Sends {} as the body and parses the whole settings result into InfoBean.
     */
    public static Single<InfoBean> info() {
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .jsonParams(new JSONObject().toString())
                .build(InfoBean.class);
    }

    /**
     * Sends the flag as {"allow":true} or {"allow":false}; a JSONException comes back as an
     * errored Single, and the response is wrapped by buildOptional.
     */
    public static Single<Optional<ContentNotificationBean>> contentNotification(boolean allow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("allow", allow);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_CONTENT_NOTIFICATION)
                .jsonParams(jsonObject.toString())
                .buildOptional(ContentNotificationBean.class);
    }

    public static Single<Optional<OppositeSexRecommendBean>> oppositeSexRecommend(boolean allow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("allow", allow);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_OPPOSITE_SEX_RECOMMEND)
                .jsonParams(jsonObject.toString())
                .buildOptional(OppositeSexRecommendBean.class);
    }

    public static Single<Optional<ShowGuardBean>> showGuard(boolean allow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("allow", allow);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_SHOW_GUARD)
                .jsonParams(jsonObject.toString())
                .buildOptional(ShowGuardBean.class);
    }

    /**
     * Reads whether the caller's level is shown; the change goes through showLevel, which uses the
     * path without the info suffix.
     */
    public static Single<ShowLevelInfoBean> showMyLevel() {
        return HttpBuilder.newInstance()
                .url(SHOW_LEVEL)
                .jsonParams(new JSONObject().toString())
                .build(ShowLevelInfoBean.class);
    }

    /**
     * Reads the position display setting from SHOW_POSITION; showPositionSwitch changes it.
     */
    public static Single<ShowPositionBean> getShowMyPositionSetting() {
        return HttpBuilder.newInstance()
                .url(SHOW_POSITION)
                .jsonParams(new JSONObject().toString())
                .build(ShowPositionBean.class);
    }

    /**
     * Reads the medal display setting; updShowMedal changes it.
     */
    public static Single<ShowMedalInfoBean> showShowMedal() {
        return HttpBuilder.newInstance()
                .url(SHOW_MEDAL)
                .jsonParams(new JSONObject().toString())
                .build(ShowMedalInfoBean.class);
    }

    /**
     * Writes the level display flag; like showPositionSwitch and updShowMedal, it parses the
     * response as MatchBean from the im settings beans.
     */
    public static Single<Optional<MatchBean>> showLevel(boolean allow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("allow", allow);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_SHOW_LEVEL)
                .jsonParams(jsonObject.toString())
                .buildOptional(MatchBean.class);
    }

    /**
     * Same allow body as the other writes, sent to the position path.
     */
    public static Single<Optional<MatchBean>> showPositionSwitch(boolean allow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("allow", allow);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_SHOW_POSITION)
                .jsonParams(jsonObject.toString())
                .buildOptional(MatchBean.class);
    }

    /**
     * Writes the medal display flag to the path that showShowMedal reads with an info suffix.
     */
    public static Single<Optional<MatchBean>> updShowMedal(boolean allow) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("allow", allow);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_SHOW_MEDAL)
                .jsonParams(jsonObject.toString())
                .buildOptional(MatchBean.class);
    }

}
