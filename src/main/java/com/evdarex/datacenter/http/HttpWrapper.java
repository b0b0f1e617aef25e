package com.evdarex.datacenter.http;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.http.exceptions.ApiException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs Retrofit calls as Singles on the io scheduler and keeps the calls in flight, so that a
 * logout can cancel them all.
 */
public final class HttpWrapper {
    private static final Set<Call<?>> sCalls = ConcurrentHashMap.newKeySet();

    private HttpWrapper() {
    }

    /**
     * Each subscription makes its own call. Disposing cancels it; a failed connection or a
     * cancelled call ends in ApiException (RESPONSE_CODE_HTTP_EXCEPTION or RESPONSE_CODE_CANCEL).
     */
    static <T> Single<Response<T>> execute(Callable<Call<T>> callFactory) {
        return Single.<Response<T>>create(emitter -> {
            Call<T> call = callFactory.call();
            sCalls.add(call);
            emitter.setCancellable(call::cancel);
            try {
                emitter.onSuccess(call.execute());
            } catch (IOException e) {
                emitter.tryOnError(call.isCanceled()
                        ? new ApiException(HttpResponseBaseBean.RESPONSE_CODE_CANCEL,
                        Utils.getApp().getString(R.string.datacenter_http_canceled))
                        : new ApiException(HttpResponseBaseBean.RESPONSE_CODE_HTTP_EXCEPTION,
                        Utils.getApp().getString(R.string.datacenter_http_network_error)));
            } finally {
                sCalls.remove(call);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static void cancelAll() {
        for (Call<?> call : sCalls) {
            call.cancel();
        }
    }
}
