/*
 * Static request builders for the account endpoints: ledger logs, the daily summary, exchange, bag
 * and WeChat records, coupons, free-message data, earnings totals and coin balances. Each call
 * fills either a params map or a JSON string body on a fresh HttpBuilder and returns a Single of
 * the mapped bean. The paged calls take lastId, the id from the previous page, and leave it out
 * when it is null on the first request. Both getLogs overloads and getLogsSum filter the same way:
 * an optional category, plus dates that have their hyphens stripped.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account;

import com.blankj.utilcode.util.StringUtils;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinLogsSum;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.ExchangeLogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.MyChatPrice;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.TodayItemInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog;

import io.reactivex.Single;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * 明细
     */
    private static final String PATH_LOGS = "/api/user/account/logs";//用户明细记录
    private static final String PATH_TODAY_LOGS = "/api/user/account/today";//用户当日明细信息
    private static final String PATH_EXCHANGE_LOGS = "/api/user/account/exchange_logs";//兑换明细记录
    private static final String PATH_BAG_LOGS = "/api/user/account/bag/logs";//我的福袋
    private static final String PATH_COUPON = "/api/user/account/coupon";//我的优惠券
    private static final String PATH_IS_RELATIONSHIP_LIMIT = "/api/user/account/relationship/limit";//收费关系是否过期
    private static final String PATH_WECHAT_BUY_LIST = "/api/user/account/wechat/buy/list";//微信明细列表
    private static final String PATH_FREE_MSG_NUM = "/api/user/account/free/msg/num";//我的免费时长
    private static final String PATH_FREE_MSG_INFO = "/api/user/account/free/msg/info";//免费时长详情
    private static final String PATH_LOGS_SUM = "/api/user/account/logs/sum";//收益统计
    private static final String PATH_COIN_NUM = "/api/user/account/coin/num";//balance of one coin
    /**
     * 兑换记录
     * @param lastId 上次请求的id，首次请求为null
     * @param pageSize 请求条数
     */
    public static Single<ExchangeLogsBean> exchangeLogs(Long lastId, int pageSize) {
        // This call sends a JSON string body rather than a params map. JSONObject.put declares the
        // checked JSONException, which is returned as Single.error so that the caller sees the
        // failure through the stream.
        JSONObject object = new JSONObject();
        try {
            // On the first page only pageSize is sent, e.g. lastId null and pageSize 20 give
            // {"pageSize":20}.
            if (lastId != null) {
                object.put("lastId", lastId);
            }
            object.put("pageSize", pageSize);
        } catch (JSONException e) {
            return Single.error(e);
        }
        return HttpBuilder.newInstance()
                .url(PATH_EXCHANGE_LOGS)
                .jsonParams(object.toString())
                .build(ExchangeLogsBean.class);
    }
    /**
     * 获取明细
     * @param coinId 币种id
     * @param lastId 上次请求的id，首次请求为null
     * @param num 每次获取的条数
     */
    public static Single<LogsBean> getLogs(int coinId, Long lastId, Integer num) {
        // Passes null for category, startTime and endTime, so only coinId, lastId and num reach
        // the request.
        return getLogs(coinId, null, null, null, lastId, num);
    }
    /**
     * 获取明细
     *
     * @param coinId 币种id
     * @param category 表示需要查询的收支的类别
     * @param startTime 开始时间
     * @param endTime 截止时间
     * @param lastId 	上次请求的id，首次请求为null
     * @param num 每次获取的条数
     */
    public static Single<LogsBean> getLogs(int coinId, String category , String startTime ,  String endTime ,  Long lastId ,  Integer num) {
        HashMap<String, Object> map = new HashMap<>();
        // coinId is always sent; every other filter is added only when present.
        map.put("coinId", coinId);

        if (lastId != null) {
            map.put("lastId", lastId);
        }

        // category is checked only for null, so an empty string is still sent, unlike the two
        // dates.
        if (category != null) {
            map.put("category", category);
        }

        // StringUtils.isEmpty skips both null and "". Removing the hyphens turns a yyyy-MM-dd
        // value into yyyyMMdd.
        if (!StringUtils.isEmpty(startTime)) {
            map.put("startTime", startTime.replace("-", ""));
        }

        if (!StringUtils.isEmpty(endTime)) {
            map.put("endTime", endTime.replace("-", ""));
        }

        // num is added even when it is null, unlike lastId.
        map.put("num", num);

        return HttpBuilder.newInstance()
                .url(PATH_LOGS)
                .params(map)
                .build(LogsBean.class);
    }
    /**
     * 一天明细
     * @param coinId 币种id
     */
    public static Single<TodayItemInfo> getToday(int coinId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("coinId", coinId);
        return HttpBuilder.newInstance()
                .url(PATH_TODAY_LOGS)
                .params(map)
                .build(TodayItemInfo.class);
    }
    /**
     * 福袋明细
     * @param lastId 记录id
     */
    public static Single<LogsBean> getBagLogs(Long lastId) {
        // With a null lastId the map stays empty, so the request carries no params.
        HashMap<String, Object> map = new HashMap<>();
        if (lastId != null) {
            map.put("lastId", lastId);
        }
        return HttpBuilder.newInstance()
                .url(PATH_BAG_LOGS)
                .params(map)
                .build(LogsBean.class);
    }

    /**
     * 我的优惠券
     * @param userId 用户id
     */
    public static Single<CouponInfo> getMyCoupon(Long userId) {
        HashMap<String, Object> map = new HashMap<>();
        // This endpoint takes the id under "uid", whereas getMyChatPrice and the setting calls use
        // "userId".
        map.put("uid", userId);
        return HttpBuilder.newInstance()
                .url(PATH_COUPON)
                .params(map)
                .build(CouponInfo.class);
    }

    /**
     * 收费关系是否过期
     */
    public static Single<Boolean> isRelationshipLimit() {
        // Sends an empty JSON object "{}" as the body and maps the response to a Boolean.
        return HttpBuilder.newInstance()
                .url(PATH_IS_RELATIONSHIP_LIMIT)
                .jsonParams(new JSONObject().toString())
                .build(Boolean.class);
    }
    /**
     * 微信明细列表
     * @param lastId 上次请求的id，首次为null
     */
    public static Single<WeChatBuLog> getWechatBuyList(Long lastId) {
        HashMap<String, Object> map = new HashMap<>();
        if (lastId != null) {
            map.put("lastId", lastId);
        }

        return HttpBuilder.newInstance()
                .url(PATH_WECHAT_BUY_LIST)
                .params(map)
                .build(WeChatBuLog.class);
    }
    /**
     * 我的免费时长
     */
    public static Single<Integer> getMyFreeMsgNum() {
        // The map is always empty; the endpoint is called without params.
        HashMap<String, Object> map = new HashMap<>();
        return HttpBuilder.newInstance()
                .url(PATH_FREE_MSG_NUM)
                .params(map)
                .build(Integer.class);
    }
    /**
     * 我的免费时长详情
     * @param userId 用户id
     */
    public static Single<MyChatPrice> getMyChatPrice(Long userId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_FREE_MSG_INFO)
                .params(map)
                .build(MyChatPrice.class);
    }
    /**
     * 收益统计
     *
     * @param coinId 币种id
     * @param category 收支类别
     * @param startTime 开始时间
     * @param endTime 截止时间
     */
    public static Single<CoinLogsSum> getLogsSum(int coinId, String category,
                                                 String startTime, String endTime) {
        // Applies the same category and date rules as getLogs, but sends no lastId or num, because
        // a total is not paged.
        HashMap<String, Object> map = new HashMap<>();
        map.put("coinId", coinId);

        if (category != null) {
            map.put("category", category);
        }

        if (!StringUtils.isEmpty(startTime)) {
            map.put("startTime", startTime.replace("-", ""));
        }

        if (!StringUtils.isEmpty(endTime)) {
            map.put("endTime", endTime.replace("-", ""));
        }

        return HttpBuilder.newInstance()
                .url(PATH_LOGS_SUM)
                .params(map)
                .build(CoinLogsSum.class);
    }

    /**
     * Balance of one coin.
     *
     * @param coinId 币种id
     */
    public static Single<CoinNumBean> getCoinNum(int coinId) {
        HashMap<String, Object> map = new HashMap<>();
        // Only the coin id is sent; the balance comes back as a CoinNumBean.
        map.put("coinId", coinId);
        return HttpBuilder.newInstance()
                .url(PATH_COIN_NUM)
                .params(map)
                .build(CoinNumBean.class);
    }
}
