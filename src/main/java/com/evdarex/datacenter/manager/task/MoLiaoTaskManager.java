/*
 * Keeps one in-memory copy of the logged-in user's task list and turns it into the shapes the
 * screens show. Every fetch goes through Api.list and setTaskList, which rebuilds mTaskList from
 * scratch and then calls each listener's change callbacks in turn; the getters derive their
 * results from mTaskList on demand. Two session flags hide the chat banner and the message tasks
 * until logout clears them along with the list. Construction registers the singleton with
 * VerifyRepository for notifications and on its event bus, so it has to exist before login for
 * onLogin to run.
 */
package com.evdarex.datacenter.manager.task;

import android.util.Log;

import com.google.gson.Gson;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.SignInBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.Api;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.repository.INotifyHandler;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.SignInfoBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The logged-in user's tasks. The list is fetched at login and again whenever the server tells
 * that tasks were completed (TYPE_USER_TASK_COMPLETED: {"data": {"taskIds": [..]}}) or a reward
 * was taken; each change is handed to the listeners in the shapes the screens show (the task
 * list, the home, chat and message tasks, the profile tasks). Works on the main thread.
 */
public class MoLiaoTaskManager implements INotifyHandler {
    private static final String TAG = "MoLiaoTaskManager";

    /**
     * Once-tasks the home list and the chat banner offer, in the order they are offered.
     */
    private static final List<Integer> HOME_TASK_TYPES = Arrays.asList(
            ListBean.TaskBean.TaskInfoBean.TYPE_CERTIFY,
            ListBean.TaskBean.TaskInfoBean.TYPE_REAL_PERSON_VERIFY,
            ListBean.TaskBean.TaskInfoBean.TYPE_AVATAR,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_VOICE);
    /**
     * Order sets priority: firstUndone scans types in list order, so an undone certify task wins
     * over any later type even when the server lists it later.
     */
    private static final List<Integer> CHAT_TASK_TYPES = Arrays.asList(
            ListBean.TaskBean.TaskInfoBean.TYPE_CERTIFY,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_VOICE,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_PHOTO,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_SIGN,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_BASE,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_MORE,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_FINISH,
            ListBean.TaskBean.TaskInfoBean.TYPE_REAL_PERSON_VERIFY,
            ListBean.TaskBean.TaskInfoBean.TYPE_AVATAR,
            ListBean.TaskBean.TaskInfoBean.TYPE_TAG);
    /**
     * Profile tasks; getUserInfoTasks keeps them in server order, since it only tests membership
     * in this list.
     */
    private static final List<Integer> USER_INFO_TASK_TYPES = Arrays.asList(
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_SIGN,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_BASE,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_MORE,
            ListBean.TaskBean.TaskInfoBean.TYPE_USER_INFO_FINISH);

    /**
     * Created on the first getInstance call; that creation also registers for notifications and
     * events.
     */
    private static MoLiaoTaskManager sInstance;

    /**
     * Each notifying loop iterates a copy, so a listener may add listeners while being called
     * without a ConcurrentModificationException.
     */
    private final List<MoLiaoTaskManagerListener> mListeners = new ArrayList<>();
    /**
     * Null before the first fetch and after logout; each reader checks for null or goes through
     * getTaskList or taskListPreferLocal.
     */
    private MoLiaoTaskInfoBean mTaskList;
    /**
     * Set by closeChatTask and cleared only on logout, so a refresh does not bring the banner
     * back.
     */
    private boolean mChatTaskClosed;
    /**
     * Like mChatTaskClosed, but for the message-tab list.
     */
    private boolean mMessageTaskClosed;

    /**
     * After each fetch the first five callbacks fire in the declared order for each listener in
     * turn; onTasksCompleted fires only from a completion notification.
     */
    public interface MoLiaoTaskManagerListener {
        void onTaskListChanged(MoLiaoTaskInfoBean moLiaoTaskInfoBean);

        /**
         * Receives null when no home task is left undone.
         */
        void onHomeTaskChanged(MoLiaoHomeTaskInfo moLiaoHomeTaskInfo);

        /**
         * Receives null when the banner was closed or no chat task is left.
         */
        void onChatTaskChanged(MoLiaoChatTaskInfo moLiaoChatTaskInfo);

        void onMessageTasksChanged(List<MoLiaoMessageTaskInfo> moLiaoMessageTaskInfos);

        void onUserInfoTasksChanged(List<MoLiaoUserInfoTaskInfoBean> moLiaoUserInfoTaskInfoBeans);

        /**
         * Fires before the list is refetched, so mTaskList still holds the old states at that
         * point.
         */
        void onTasksCompleted(MoLiaoTaskCompleteInfo moLiaoTaskCompleteInfo);
    }

    /**
     * Registers as a notify handler for handleNotify and as an event-bus subscriber for onLogin
     * and onLogout.
     */
    private MoLiaoTaskManager() {
        VerifyRepository.getInstance().addNotifyHandler(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoTaskManager();
        }
        return sInstance;
    }

    /**
     * No duplicate check; adding the same listener twice makes it called twice per change.
     */
    public void addListener(MoLiaoTaskManagerListener listener) {
        mListeners.add(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Fetches asynchronously; listeners learn of the result through setTaskList, not from this
        // call.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Clears the close flags and drops the list but notifies no listener, so screens keep what
        // they last showed until the next fetch.
        mChatTaskClosed = false;
        mMessageTaskClosed = false;
        mTaskList = null;
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        // Other notification types are ignored here.
        if (type != Constants.TYPE_USER_TASK_COMPLETED) {
            return;
        }
        // A message without a data object leaves data null, and then only the refresh below runs.
        CompleteNotify notify = new Gson().fromJson(event.getMessage(), CompleteNotify.class);
        if (notify.data != null) {
            for (MoLiaoTaskManagerListener listener : new ArrayList<>(mListeners)) {
                listener.onTasksCompleted(notify.data);
            }
        }
        // Refetches so the completed tasks' new states reach the listeners.
        refresh();
    }

    /**
     * An empty list until the list was fetched; the home tab reads it as soon as it opens.
     */
    public MoLiaoTaskInfoBean getTaskList() {
        // The placeholder sets only the once list, to an empty list, and is not stored, so
        // mTaskList stays null and daily and weekly are null on it.
        if (mTaskList == null) {
            MoLiaoTaskInfoBean empty = new MoLiaoTaskInfoBean();
            empty.setOnce(new ArrayList<>());
            return empty;
        }
        return mTaskList;
    }

    /**
     * The first home task not done yet, or null.
     */
    public MoLiaoHomeTaskInfo getHomeTask() {
        // Only STATE_DOING counts as undone, so a task whose reward is waiting to be taken is
        // skipped and the next type in HOME_TASK_TYPES is tried.
        MoLiaoTaskInfoBean.ItemBean item = firstUndone(HOME_TASK_TYPES);
        if (item == null) {
            return null;
        }
        MoLiaoHomeTaskInfo info = new MoLiaoHomeTaskInfo();
        info.setType(item.getType());
        info.setName(item.getTitle());
        info.setReward(item.getReward());
        info.setRewardType(item.getRewardType());
        return info;
    }

    /**
     * The first chat task not done yet, or null once closed for this session.
     */
    public MoLiaoChatTaskInfo getChatTask() {
        // The close flag is checked first, so a closed banner skips the scan.
        MoLiaoTaskInfoBean.ItemBean item = mChatTaskClosed ? null : firstUndone(CHAT_TASK_TYPES);
        if (item == null) {
            return null;
        }
        MoLiaoChatTaskInfo info = new MoLiaoChatTaskInfo();
        info.setType(item.getType());
        info.setName(item.getTitle());
        info.setReward(item.getReward());
        info.setRewardType(item.getRewardType());
        return info;
    }

    public void closeChatTask() {
        mChatTaskClosed = true;
        // Tells listeners at once with null instead of waiting for a fetch.
        for (MoLiaoTaskManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onChatTaskChanged(null);
        }
    }

    /**
     * The once-tasks whose reward is not taken yet; empty once closed for this session.
     */
    public List<MoLiaoMessageTaskInfo> getMessageTasks() {
        List<MoLiaoMessageTaskInfo> list = new ArrayList<>();
        // Returns a fresh empty list, so callers may add to it.
        if (mTaskList == null || mMessageTaskClosed) {
            return list;
        }
        for (MoLiaoTaskInfoBean.ItemBean item : mTaskList.getOnce()) {
            // Keeps STATE_DOING and STATE_RECEIVABLE items, in server order.
            if (item.getState() != MoLiaoTaskInfoBean.STATE_RECEIVED) {
                MoLiaoMessageTaskInfo info = new MoLiaoMessageTaskInfo();
                info.setId(item.getId());
                info.setType(item.getType());
                info.setName(item.getTitle());
                info.setReward(item.getReward());
                info.setRewardType(item.getRewardType());
                info.setState(item.getState());
                // The task's content text serves as the reward description.
                info.setReceiveRewardDesc(item.getContent());
                list.add(info);
            }
        }
        return list;
    }

    public void closeMessageTask() {
        mMessageTaskClosed = true;
        for (MoLiaoTaskManagerListener listener : new ArrayList<>(mListeners)) {
            // Sends an immutable empty list.
            listener.onMessageTasksChanged(Collections.emptyList());
        }
    }

    /**
     * The avatar task while the avatar is not uploaded, or null.
     */
    public MoLiaoUploadAvatarTaskInfo getUploadAvatarTask() {
        // Reuses firstUndone with a single type, so null covers no list, no avatar task, and an
        // avatar task not in STATE_DOING.
        MoLiaoTaskInfoBean.ItemBean item = firstUndone(Collections.singletonList(ListBean.TaskBean.TaskInfoBean.TYPE_AVATAR));
        if (item == null) {
            return null;
        }
        MoLiaoUploadAvatarTaskInfo info = new MoLiaoUploadAvatarTaskInfo();
        info.setTitle(item.getTitle());
        info.setRewardDesc(item.getContent());
        return info;
    }

    public List<MoLiaoUserInfoTaskInfoBean> getUserInfoTasks() {
        List<MoLiaoUserInfoTaskInfoBean> list = new ArrayList<>();
        if (mTaskList == null) {
            return list;
        }
        for (MoLiaoTaskInfoBean.ItemBean item : mTaskList.getOnce()) {
            // Any state is kept, including STATE_RECEIVED, unlike getMessageTasks.
            if (USER_INFO_TASK_TYPES.contains(item.getType())) {
                MoLiaoUserInfoTaskInfoBean info = new MoLiaoUserInfoTaskInfoBean();
                info.setId(item.getId());
                info.setType(item.getType());
                info.setTitle(item.getTitle());
                info.setReward(item.getReward());
                info.setRewardType(item.getRewardType());
                info.setState(item.getState());
                list.add(info);
            }
        }
        return list;
    }

    /**
     * True when every profile task is done (fetches the list when it is not there yet).
     */
    public Single<Boolean> isUserInfoTaskComplete() {
        // The lambda ignores its argument and reads mTaskList through getUserInfoTasks; this holds
        // because taskListPreferLocal either returns mTaskList or stores the fetched list before
        // mapping.
        return taskListPreferLocal().map(bean -> {
            for (MoLiaoUserInfoTaskInfoBean info : getUserInfoTasks()) {
                // Only STATE_DOING counts as incomplete, so RECEIVABLE tasks count as done; with
                // no profile tasks the result is true.
                if (info.getState() == MoLiaoTaskInfoBean.STATE_DOING) {
                    return false;
                }
            }
            return true;
        });
    }

    public Single<MoLiaoCertifyTaskInfoBean> getCertifyTaskInfo() {
        return taskListPreferLocal().map(bean -> {
            MoLiaoCertifyTaskInfoBean info = new MoLiaoCertifyTaskInfoBean();
            // Defaults to done, so with no certify task in the list the result is completed with
            // reward 0.
            info.setCompleted(true);
            for (MoLiaoTaskInfoBean.ItemBean item : bean.getOnce()) {
                // If several certify tasks exist, the last one in server order wins.
                if (item.getType() == ListBean.TaskBean.TaskInfoBean.TYPE_CERTIFY) {
                    info.setReward(item.getReward());
                    info.setRewardType(item.getRewardType());
                    info.setCompleted(item.getState() != MoLiaoTaskInfoBean.STATE_DOING);
                }
            }
            return info;
        });
    }

    /**
     * Takes the reward of a completed task, then refreshes the list.
     */
    public Single<MoLiaoTaskRewardInfo> receiveTaskReward(long taskId) {
        // observeOn puts the mapping, and so the refresh call, on the main thread.
        return Api.receive(taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    MoLiaoTaskRewardInfo info = new MoLiaoTaskRewardInfo();
                    info.setRewardType(bean.getRewardType());
                    info.setReward(bean.getReward());
                    // Runs only when the reward call succeeds and the returned Single is
                    // subscribed to.
                    refresh();
                    return info;
                });
    }

    /**
     * Passed straight through; unlike the list fetch it does not touch mTaskList.
     */
    public Single<ListV2Bean.TaskBean> getTaskInfo(long id) {
        return Api.info(id);
    }

    /**
     * Empty when the server has no gift bag for new users.
     */
    public Single<Optional<MoLiaoTaskRegisterInfo>> getRegisterInfo() {
        // No observeOn here, so the mapping runs on whatever thread Api.registerInfo emits on.
        return Api.registerInfo()
                .map(optional -> {
                    // An absent server value maps to an empty Optional rather than an error.
                    if (!optional.isPresent()) {
                        return Optional.<MoLiaoTaskRegisterInfo>empty();
                    }
                    MoLiaoTaskRegisterInfo info = new MoLiaoTaskRegisterInfo();
                    info.setId(optional.get().getId());
                    info.setNum(optional.get().getNum());
                    info.setOpen(optional.get().isOpen());
                    info.setAward(optional.get().isAward());
                    return Optional.of(info);
                });
    }

    public Single<MoLiaoTaskRewardInfo> receiveRegisterAward() {
        // Unlike receiveTaskReward, taking the new-user award does not refresh the task list.
        return Api.registerAward()
                .map(bean -> {
                    MoLiaoTaskRewardInfo info = new MoLiaoTaskRewardInfo();
                    info.setRewardType(bean.getRewardType());
                    info.setReward(bean.getReward());
                    return info;
                });
    }

    public Single<SignInfoBean> getSignInfo() {
        return com.evdarex.datacenter.http.modules.base.user.sign.Api.info();
    }

    /**
     * Signs in for today; the sign-in tasks change, so the list is refreshed.
     */
    public Single<Optional<SignInBean>> signIn() {
        // observeOn before map, so refresh starts on the main thread after a successful sign-in;
        // the result passes through unchanged.
        return com.evdarex.datacenter.http.modules.base.user.sign.Api.signIn()
                .observeOn(AndroidSchedulers.mainThread())
                .map(optional -> {
                    refresh();
                    return optional;
                });
    }

    private void refresh() {
        // The subscription is not kept; errors are only logged and the previous list stays in
        // place.
        Api.list()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setTaskList, e -> Log.e(TAG, "task list exception", e));
    }

    private Single<MoLiaoTaskInfoBean> taskListPreferLocal() {
        // Uses the cached list even if it is old; only a missing list triggers a fetch.
        if (mTaskList != null) {
            return Single.just(mTaskList);
        }
        return Api.list()
                .observeOn(AndroidSchedulers.mainThread())
                .map(listBean -> {
                    // Stores the list and notifies listeners before the caller's own mapping runs.
                    setTaskList(listBean);
                    return mTaskList;
                });
    }

    /**
     * Outer loop over types and inner over tasks, so type order beats server order: types
     * [CERTIFY, AVATAR] with tasks [AVATAR doing, CERTIFY doing] returns the CERTIFY task.
     */
    private MoLiaoTaskInfoBean.ItemBean firstUndone(List<Integer> types) {
        if (mTaskList == null) {
            return null;
        }
        for (int type : types) {
            for (MoLiaoTaskInfoBean.ItemBean item : mTaskList.getOnce()) {
                if (item.getType() == type && item.getState() == MoLiaoTaskInfoBean.STATE_DOING) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Sorts the server's tasks by period (monthly ones are not shown) and tells the listeners.
     */
    private void setTaskList(ListBean listBean) {
        // Builds a new bean rather than editing the old one, so a listener holding the previous
        // bean sees it unchanged.
        mTaskList = new MoLiaoTaskInfoBean();
        mTaskList.setOnce(new ArrayList<>());
        mTaskList.setDaily(new ArrayList<>());
        mTaskList.setWeekly(new ArrayList<>());
        // A null task list from the server yields three empty lists.
        if (listBean.getTasks() != null) {
            for (ListBean.TaskBean task : listBean.getTasks()) {
                ListBean.TaskBean.TaskInfoBean taskInfo = task.getTaskInfo();
                MoLiaoTaskInfoBean.ItemBean item = new MoLiaoTaskInfoBean.ItemBean();
                item.setId(taskInfo.getId());
                item.setType(taskInfo.getType());
                item.setTitle(taskInfo.getTitle());
                item.setContent(taskInfo.getContent());
                item.setTarget(taskInfo.getTarget());
                item.setCompleteValue(task.getCompleteValue());
                // A taken reward wins over progress; otherwise completeValue 5 with target 5 gives
                // STATE_RECEIVABLE and 4 gives STATE_DOING.
                if (task.getRewardState() == ListBean.TaskBean.REWARD_STATE_RECEIVED) {
                    item.setState(MoLiaoTaskInfoBean.STATE_RECEIVED);
                } else if (task.getCompleteValue() >= taskInfo.getTarget()) {
                    item.setState(MoLiaoTaskInfoBean.STATE_RECEIVABLE);
                } else {
                    item.setState(MoLiaoTaskInfoBean.STATE_DOING);
                }
                // The reward's id tells its kind (MoLiaoTaskInfoBean.REWARD_TYPE_*).
                if (taskInfo.getReward() != null) {
                    // Cast from the long id to the int reward-type field.
                    item.setRewardType((int) taskInfo.getReward().getId());
                    item.setReward(taskInfo.getReward().getNum());
                }
                // Items of any other period are built but never stored.
                switch (taskInfo.getPeriod()) {
                    case ListBean.TaskBean.TaskInfoBean.PERIOD_ONCE:
                        mTaskList.getOnce().add(item);
                        break;
                    case ListBean.TaskBean.TaskInfoBean.PERIOD_DAY:
                        mTaskList.getDaily().add(item);
                        break;
                    case ListBean.TaskBean.TaskInfoBean.PERIOD_WEEK:
                        mTaskList.getWeekly().add(item);
                        break;
                    default:
                        break;
                }
            }
        }
        // All five callbacks run per listener, so the derived getters are recomputed for each
        // listener and each call gets its own new lists and info objects.
        for (MoLiaoTaskManagerListener listener : new ArrayList<>(mListeners)) {
            listener.onTaskListChanged(mTaskList);
            listener.onHomeTaskChanged(getHomeTask());
            listener.onChatTaskChanged(getChatTask());
            listener.onMessageTasksChanged(getMessageTasks());
            listener.onUserInfoTasksChanged(getUserInfoTasks());
        }
    }

    /**
     * Target for Gson; only the data field is read from the notification JSON.
     */
    private static class CompleteNotify {
        private MoLiaoTaskCompleteInfo data;
    }
}
