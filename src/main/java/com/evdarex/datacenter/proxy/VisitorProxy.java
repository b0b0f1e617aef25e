/*
 * Keeps the count and ids of new visitors in memory, filled only from visit notifications. It
 * registers with VerifyRepository as a notify handler and subscribes to its bus for LogoutEvent.
 * Both sources go through update, which swaps the whole NewVisitors object under the instance lock
 * and then tells the single listener the new count.
 */
package com.evdarex.datacenter.proxy;

import android.util.Log;

import com.google.gson.Gson;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.repository.INotifyHandler;
import com.evdarex.datacenter.repository.VerifyRepository;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The visitors the user has not looked at yet. The server sends them with the visit notify
 * (TYPE_MO_LIAO_VISIT: {"data": {"newVisitorNum": 2, "newVisitors": [ids, newest first]}}) each
 * time they change, also when they are reset; logout forgets them.
 */
public class VisitorProxy implements INotifyHandler {
    private static final String TAG = "VisitorProxy";
    private static volatile VisitorProxy sInstance;

    /**
     * Starts empty with a count of 0 until the first notify arrives.
     */
    private NewVisitors mNewVisitors = new NewVisitors();
    /**
     * A single listener; setting a new one replaces the old, and null removes it.
     */
    private Listener mListener;

    /**
     * Registration happens only when the singleton is first built, so notifications that come
     * before the first getInstance call are not seen here.
     */
    private VisitorProxy() {
        VerifyRepository.getInstance().addNotifyHandler(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static VisitorProxy getInstance() {
        if (sInstance == null) {
            synchronized (VisitorProxy.class) {
                if (sInstance == null) {
                    sInstance = new VisitorProxy();
                }
            }
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized int getNewVisitorNum() {
        return mNewVisitors.newVisitorNum;
    }

    /**
     * Emits the object held when this method runs. update replaces the field rather than changing
     * the object, so a snapshot taken earlier keeps its values.
     */
    public synchronized Single<NewVisitors> getNewVisitors() {
        return Single.just(mNewVisitors);
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        // Every other notify type is ignored, because each notify reaches every registered
        // handler.
        if (type != Constants.TYPE_MO_LIAO_VISIT) {
            return;
        }
        VisitNotify notify;
        try {
            // A message Gson can't parse is logged and dropped, and the current visitors stay as
            // they are.
            notify = new Gson().fromJson(event.getMessage(), VisitNotify.class);
        } catch (Exception e) {
            Log.e(TAG, "visit notify exception", e);
            return;
        }
        // A notify without data changes nothing; a reset to 0 must come as a data object with
        // newVisitorNum 0.
        if (notify.data != null) {
            update(notify.data);
        }
    }

    /**
     * Runs on the main thread, and sets the visitors back to an empty object with count 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        update(new NewVisitors());
    }

    /**
     * The lock covers only the swap. The listener is called outside it, on the caller's thread,
     * which is the notify thread for notifications or the main thread for logout.
     */
    private void update(NewVisitors newVisitors) {
        synchronized (this) {
            mNewVisitors = newVisitors;
        }
        if (mListener != null) {
            mListener.onNewVisitorNumChanged(this, newVisitors.newVisitorNum);
        }
    }

    public static class NewVisitors {
        private int newVisitorNum;
        private List<Long> newVisitors;

        /**
         * The ids of the new visitors, newest first.
         */
        public List<Long> getUsers() {
            // A missing list gives a new empty list each time; it is not stored in the field.
            return newVisitors == null ? new ArrayList<>() : newVisitors;
        }
    }

    private static class VisitNotify {
        private NewVisitors data;
    }

    public interface Listener {
        void onNewVisitorNumChanged(VisitorProxy visitorProxy, int newVisitorNum);
    }
}
