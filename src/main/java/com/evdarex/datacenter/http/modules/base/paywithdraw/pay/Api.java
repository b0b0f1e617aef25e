/*
 * Payment endpoints for listing pay channels, reporting an order's result and querying an order's
 * state, each returning a Single from HttpBuilder. notify sends orderId and state as a JSON body,
 * while orderState sends orderId in a params map.
 */
package com.evdarex.datacenter.http.modules.base.paywithdraw.pay;

import androidx.annotation.IntDef;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.ChannelsBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.NotifyBean;
import com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans.OrderState;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Api
{
    /**
     * Result codes passed as state to notify; State names them as its allowed set for lint.
     */
    public static final int STATE_CANCEL = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    private static final String PATH_CHANNELS = "/api/trans/pay/channels";
    private static final String PATH_NOTIFY = "/api/trans/pay/notify";
    private static final String PATH_ORDER_STATE = "/api/trans/pay/state";

    public static Single<ChannelsBean> getChannels()
    {
        return HttpBuilder.newInstance()
                .url(PATH_CHANNELS)
                .build(ChannelsBean.class);
    }

    public static Single<Optional<NotifyBean>> notify(long orderId, @State int state)
    {
        JSONObject jsonObj = new JSONObject();
        // JSONObject.put declares JSONException, and catching it here returns the failure as
        // Single.error instead of throwing it to the caller.
        try {
            jsonObj.put("orderId", orderId);
            jsonObj.put("state", state);
        }
        catch (JSONException e) {
            return Single.error(e);
        }

        // buildOptional wraps the parsed NotifyBean in an Optional.
        return HttpBuilder.newInstance()
                .url(PATH_NOTIFY)
                .jsonParams(jsonObj.toString())
                .buildOptional(NotifyBean.class);
    }

    public static Single<OrderState> orderState(long orderId)
    {
        Map<String, Object> params = new HashMap<>();
        // The long is boxed into the map under orderId.
        params.put("orderId", orderId);
        return HttpBuilder.newInstance()
                .url(PATH_ORDER_STATE)
                .params(params)
                .build(OrderState.class);
    }

    /**
     * Source retention gives no runtime check, so any int passed to notify reaches the JSON body.
     */
    @IntDef({STATE_CANCEL, STATE_SUCCESS, STATE_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State
    {
    }
}
