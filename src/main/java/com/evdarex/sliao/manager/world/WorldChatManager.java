/*
 * Joins the world chat group and caches its IM id, sharing one join request among concurrent
 * callers. joinWorldChat returns the cached id or a Single whose subscription adds its emitter to
 * mJoinWorldChatEmitters. Only the first subscriber, while mDisposable is null, starts the chain:
 * load config, join the configured room, then pass the result to every waiting emitter. A login
 * event starts a join. A logout event clears the cache and disposes an in-flight join, which fails
 * the waiting emitters with a canceled error.
 */
package com.evdarex.sliao.manager.world;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.exception.CodeException;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorldChatManager
{
    private static final String TAG = "WorldChatManager";
    private static WorldChatManager sInstance;

    private Disposable mDisposable;
    /**
     * Null until a join succeeds, and reset to null on logout.
     */
    private String mWorldChatIMId;
    /**
     * Replaced, not cleared, when results go out: each waiter gets the snapshot. A joinWorldChat
     * call made from inside a callback lands in the fresh list and can start a new request.
     */
    private List<SingleEmitter<String>> mJoinWorldChatEmitters = new LinkedList<>();

    private WorldChatManager()
    {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static WorldChatManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new WorldChatManager();
        }
        return sInstance;
    }

    public Single<String> joinWorldChat()
    {
        // The cache is checked when joinWorldChat is called, not when the returned Single is
        // subscribed.
        if (mWorldChatIMId != null)
        {
            return Single.just(mWorldChatIMId);
        }
        // subscribeOn runs this body on the main thread.
        return Single.<String>create(emitter ->
        {
            mJoinWorldChatEmitters.add(emitter);
            // A join is already in flight, so this emitter only waits for its shared result.
            if (mDisposable != null)
            {
                return;
            }
            mDisposable = MoLiaoRepository.getInstance().getConfigPreferLocal()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(configBean -> Single.<String>create(roomEmitter ->
                    {
                        V2TIMManager.getInstance().joinGroup(configBean.getWorldChatRoom(), "", new V2TIMCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                // A chain disposed before the SDK answers, for example by logout,
                                // gets no emission and the cache is not set.
                                if (roomEmitter.isDisposed())
                                {
                                    return;
                                }
                                mWorldChatIMId = configBean.getWorldChatRoom();
                                roomEmitter.onSuccess(mWorldChatIMId);
                            }

                            @Override
                            public void onError(int i, String s)
                            {
                                // Error 10013 is treated as a successful join
                                if (i == 10013)
                                {
                                    if (roomEmitter.isDisposed())
                                    {
                                        return;
                                    }
                                    mWorldChatIMId = configBean.getWorldChatRoom();
                                    roomEmitter.onSuccess(mWorldChatIMId);
                                    return;
                                }
                                // Any other code becomes a CodeException that carries the code and
                                // message.
                                roomEmitter.onError(new CodeException(i, s));
                            }
                        });
                    }).subscribeOn(AndroidSchedulers.mainThread()))
                    .doOnDispose(() ->
                    {
                        mDisposable = null;
                        List<SingleEmitter<String>> list = new ArrayList<>(mJoinWorldChatEmitters);
                        mJoinWorldChatEmitters = new LinkedList<>();
                        for (SingleEmitter<String> it : list)
                        {
                            it.onError(new ApiException(-1, Utils.getApp().getString(R.string.datacenter_http_canceled)));
                        }
                    })
                    .subscribe(string ->
                    {
                        // mDisposable is cleared before the fan-out so that a later call can start
                        // a fresh request.
                        mDisposable = null;
                        List<SingleEmitter<String>> list = new ArrayList<>(mJoinWorldChatEmitters);
                        mJoinWorldChatEmitters = new LinkedList<>();
                        for (SingleEmitter<String> it : list)
                        {
                            it.onSuccess(string);
                        }
                    }, throwable ->
                    {
                        // Every waiter gets the same error, and since nothing is cached, the next
                        // subscription retries the join.
                        mDisposable = null;
                        List<SingleEmitter<String>> list = new ArrayList<>(mJoinWorldChatEmitters);
                        mJoinWorldChatEmitters = new LinkedList<>();
                        for (SingleEmitter<String> it : list)
                        {
                            it.onError(throwable);
                        }
                    });
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event)
    {
        // The joined id is ignored here because onSuccess already cached it, and failures are only
        // logged.
        joinWorldChat().subscribe(Functions.emptyConsumer(), e ->
        {
            Log.e(TAG, "joinWorldChat exception", e);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event)
    {
        // Clearing the cache makes the next joinWorldChat join again. Disposing an in-flight join
        // fails its waiters through doOnDispose.
        mWorldChatIMId = null;
        if (mDisposable != null)
        {
            mDisposable.dispose();
            mDisposable = null;
        }
    }
}
