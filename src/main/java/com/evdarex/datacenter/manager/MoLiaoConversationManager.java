package com.evdarex.datacenter.manager;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.IntDef;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IErrorHandler;
import com.evdarex.core.utils.ScheduleTask;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IImSDK;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MoLiaoFamilyInfoChangedEvent;
import com.evdarex.datacenter.event.UserExtendInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserIntimacyInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserOnlineInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import com.evdarex.datacenter.manager.beans.ConvertConversations;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.manager.beans.TUserOnlineInfo;
import com.evdarex.datacenter.notify.MoLiaoIMUnusedNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyDetailBean;
import com.evdarex.datacenter.utils.IDConverterUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"unused"})
public class MoLiaoConversationManager {

    private static final String TAG = MoLiaoConversationManager.class.getSimpleName();
    private final static Comparator<MoLiaoConversation> comparator = (o1, o2) -> {
        int flag1 = o1.getUnreadNum() >= 1 ? 1 : 0, flag2 = o2.getUnreadNum() >= 1 ? 1 : 0;
        if (flag1 == flag2) {
            if (Objects.equals(o2.getTime(), o1.getTime())) {
                return o1.getConversationId().compareTo(o2.getConversationId());
            } else {
                if (o1.getTime() == null) {
                    return 1;
                }
                if (o2.getTime() == null) {
                    return -1;
                }
                if (o1.getTime() < o2.getTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } else if (flag1 < flag2) {
            return 1;
        } else {
            return -1;
        }
    };

    private final static Comparator<MoLiaoConversation> COMPARATOR_ALL = (o1, o2) -> {
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        if (o1.isTop() == o2.isTop()) {
            int flag1 = o1.getUnreadNum() >= 1 ? 1 : 0, flag2 = o2.getUnreadNum() >= 1 ? 1 : 0;
            if (flag1 == flag2) {
                if (Objects.equals(o2.getTime(), o1.getTime())) {
                    return o1.getConversationId().compareTo(o2.getConversationId());
                } else {
                    if (o1.getTime() == null) {
                        return 1;
                    }
                    if (o2.getTime() == null) {
                        return -1;
                    }
                    if (o1.getTime() < o2.getTime()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            } else if (flag1 < flag2) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return o1.isTop() ? -1 : 1;
        }
    };
    private static MoLiaoConversationManager sInstance;
    private List<MoLiaoConversation> mConversations = new ArrayList<>();
    private final Map<String, MoLiaoConversation> mConversationMap = new HashMap<>();
    private List<MoLiaoConversation> mGreetConversations = new ArrayList<>();
    private final Map<String, MoLiaoConversation> mGreetConversationMap = new HashMap<>();

    private final Map<String, MoLiaoConversation> mDaShanConversationMap = new HashMap<>();
    private List<MoLiaoConversation> mIntimacyConversations = new ArrayList<>();
    private List<MoLiaoConversation> mDaShanConversations = new ArrayList<>();
    private final Map<String, MoLiaoConversation> mIntimacyConversationMap = new HashMap<>();
    private int mTotalUnreadCount = 0;
    @State
    private int mState = STATE_NOT_SYNC;
    private Listener mListener;
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private List<SingleEmitter<Boolean>> mRefreshConversationListEmitters = new LinkedList<>();
    private ScheduleTask mTask;
    private Disposable mRefreshConversationListDisposable;
    private ScheduleTask mPartTask;
    private final Map<String, V2TIMConversation> mPartWaiting = new HashMap<>();
    private final List<V2TIMConversation> mPartRefreshing = new LinkedList<>();
    private Disposable mPartDisposable;

    private MoLiaoConversationManager() {
        DataCenter.getInstance().getIMSDK().addListener(new IImSDK.IMSDKEventListenerAdapter() {
            @Override
            public void onRefreshConversation(List<V2TIMConversation> v2TIMConversationList) {
                super.onRefreshConversation(v2TIMConversationList);
                IErrorHandler errorHandler = CentralHub.getService(IErrorHandler.class);
                boolean isConversationChanged = false;
                for (V2TIMConversation imConversation : v2TIMConversationList) {
                    if (imConversation.getType() == V2TIMConversation.V2TIM_C2C) {
                        if (TextUtils.isEmpty(imConversation.getUserID())) {
                            errorHandler.onC2CConversationUserIdEmpty(imConversation);
                            continue;
                        }
                        mPartWaiting.put(imConversation.getConversationID(), imConversation);
                        isConversationChanged = true;
                    } else {
                        if (!Objects.equals(imConversation.getGroupType(), "Public")) {
                            continue;
                        }
                        if (TextUtils.isEmpty(imConversation.getGroupID())) {
                            errorHandler.onGroupConversationGroupIdEmpty(imConversation);
                            continue;
                        }
                        mPartWaiting.put(imConversation.getConversationID(), imConversation);
                        isConversationChanged = true;
                    }
                }
                if (isConversationChanged) {
                    refreshPartConversations();
                }
            }

            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);
                if (TextUtils.isEmpty(groupID)) {
                    return;
                }
                if (Objects.equals(MoLiaoRepository.getInstance().getConfigFromLocal().getWorldChatRoom(), groupID)) {
                    return;
                }
                TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfTUser == null) {
                    return;
                }
                long selfUid = selfTUser.getUserId();
                for (V2TIMGroupMemberInfo member : memberList) {
                    if (TextUtils.isEmpty(member.getUserID())) {
                        continue;
                    }
                    long uid = IDConverterUtil.getUserIdByIMId(member.getUserID());
                    if (uid == selfUid) {
                        mDisposable.add(modifyGroupConversationTop(IDConverterUtil.getGroupIdByIMId(groupID), true)
                                .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "modifyGroupConversationTop exception", throwable)));
                        break;
                    }
                }
            }

            @Override
            public void onKickOffFromGroup(String groupID) {
                super.onKickOffFromGroup(groupID);
                if (TextUtils.isEmpty(groupID)) {
                    return;
                }
                mDisposable.add(deleteConversationByGroupId(IDConverterUtil.getGroupIdByIMId(groupID))
                        .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "deleteConversation exception", throwable)));
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupDismissed(groupID, opUser);
                if (TextUtils.isEmpty(groupID)) {
                    return;
                }
                mDisposable.add(deleteConversationByGroupId(IDConverterUtil.getGroupIdByIMId(groupID))
                        .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "deleteConversation exception", throwable)));
            }
        });
        VerifyRepository.getInstance().getEventBus().register(this);
        UserRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoConversationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoConversationManager();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * 会话列表
     *
     * @return 会话列表
     */
    public List<MoLiaoConversation> getConversations() {
        if (mState == STATE_NOT_SYNC) {
            mDisposable.add(refreshAllConversations()
                    .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "refreshAllConversations exception", throwable)));
        }
        return mConversations;
    }

    /**
     * 招呼列表
     *
     * @return 招呼列表
     */
    public List<MoLiaoConversation> getGreetConversations() {
        if (mState == STATE_NOT_SYNC) {
            mDisposable.add(refreshAllConversations()
                    .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "refreshAllConversations exception", throwable)));
        }
        return mGreetConversations;
    }

    /**
     * 魅力列表
     *
     * @return 魅力队列
     */
    public List<MoLiaoConversation> getIntimacyConversations() {
        if (mState == STATE_NOT_SYNC) {
            mDisposable.add(refreshAllConversations()
                    .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "getIntimacyConversations exception", throwable)));
        }
        return mIntimacyConversations;
    }

    public List<MoLiaoConversation> getDaShanConversations() {
        if (mState == STATE_NOT_SYNC) {
            mDisposable.add(refreshAllConversations()
                    .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "getDaShanConversations exception", throwable)));
        }
        return mDaShanConversations;
    }

    /**
     * 总未读消息数
     *
     * @return 总未读消息数
     */
    public int getTotalUnreadCount() {
        return mTotalUnreadCount;
    }

    public void markAllReaded() {
        Single<Boolean> single = getConversationListFromIM()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<List<V2TIMConversation>, SingleSource<Boolean>>) imConversations -> {
                    List<Single<Boolean>> list = new ArrayList<>();
                    for (V2TIMConversation conversation : imConversations) {
                        if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                            list.add(markIMC2CMessagesAsRead(conversation.getUserID()));
                        } else if (Objects.equals(conversation.getGroupType(), "Public")) {
                            list.add(markIMGroupMessagesAsRead(conversation.getGroupID()));
                        }
                    }
                    if (list.isEmpty()) {
                        return Single.just(true);
                    } else {
                        return Single.zip(list, objects -> true);
                    }
                });

        mDisposable.add(single.subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "markAllReaded exception", throwable)));
    }

    public void markCustomAllReaded() {
        List<MoLiaoConversation> loadMoLiaoConversations = MoLiaoRepository.getInstance().getCustomConversations();
        if (CollectionUtils.isEmpty(loadMoLiaoConversations)) {
            return;
        }
        Map<String, List<MoLiaoConversation>> map;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            map = loadMoLiaoConversations.parallelStream()
                    .collect(Collectors.groupingBy(MoLiaoConversation::getConversationId));
        } else {
            map = new HashMap<>(loadMoLiaoConversations.size());
            for (MoLiaoConversation conversation : loadMoLiaoConversations) {
                map.put(conversation.getConversationId(), Collections.singletonList(conversation));
            }
        }
        Single<Boolean> single = getConversationListFromIM()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<List<V2TIMConversation>, SingleSource<Boolean>>) imConversations -> {
                    List<Single<Boolean>> list = new ArrayList<>();
                    for (V2TIMConversation conversation : imConversations) {
                        if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                            if (!map.containsKey(conversation.getConversationID())) {
                                continue;
                            }
                            list.add(markIMC2CMessagesAsRead(conversation.getUserID()));
                        } else if (Objects.equals(conversation.getGroupType(), "Public")) {
                            if (!map.containsKey(conversation.getConversationID())) {
                                continue;
                            }
                            list.add(markIMGroupMessagesAsRead(conversation.getGroupID()));
                        }
                    }
                    if (list.isEmpty()) {
                        return Single.just(true);
                    } else {
                        return Single.zip(list, objects -> true);
                    }
                });

        mDisposable.add(single.subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "markAllReaded exception", throwable)));
    }

    /**
     * 删除会话
     *
     * @param userId 用户 id
     * @return true
     */
    public Single<Boolean> deleteConversationByUserId(long userId) {
        boolean isRemove = false;
        for (int i = 0, size = mConversations.size(); i < size; i++) {
            MoLiaoConversation conversation = mConversations.get(i);
            if (conversation.getC2c() == null
                    || conversation.getC2c().getUser().getUserId() != userId) {
                continue;
            }
            isRemove = true;
            List<MoLiaoConversation> conversations = new ArrayList<>(mConversations);
            conversations.remove(i);
            Log.d(TAG, "deleteConversationByUserId remove conversation ");
            setConversations(conversations);
            break;
        }
        if (isRemove) {
            //移除成功后判断是否魅力列表是否还有
            for (int i = 0, size = mIntimacyConversations.size(); i < size; i++) {
                MoLiaoConversation conversation = mIntimacyConversations.get(i);
                if (conversation.getC2c() == null
                        || conversation.getC2c().getUser().getUserId() != userId) {
                    continue;
                }
                List<MoLiaoConversation> conversations = new ArrayList<>(mIntimacyConversations);
                conversations.remove(i);
                setIntimacyConversations(conversations);
                break;
            }
            removeCustomConversations(userId);
        } else {
            //删除招呼中的会话
            for (int i = 0, size = mGreetConversations.size(); i < size; i++) {
                MoLiaoConversation conversation = mGreetConversations.get(i);
                if (conversation.getC2c() == null
                        || conversation.getC2c().getUser().getUserId() != userId) {
                    continue;
                }
                List<MoLiaoConversation> conversations = new ArrayList<>(mGreetConversations);
                conversations.remove(i);
                setGreetConversations(conversations);
                break;
            }
            removeCustomConversations(userId);
        }
        String conversationId = IDConverterUtil.getIMConversationIdByUserId(userId);
        return deleteConversationByIMConversationId(conversationId);
    }

    private void removeCustomConversations(long userId) {
        for (int i = 0, size = mDaShanConversations.size(); i < size; i++) {
            MoLiaoConversation conversation = mDaShanConversations.get(i);
            if (conversation.getC2c() == null
                    || conversation.getC2c().getUser().getUserId() != userId) {
                continue;
            }
            List<MoLiaoConversation> conversations = new ArrayList<>(mDaShanConversations);
            conversations.remove(i);
            setDaShanConversations(conversations);
            break;
        }
    }

    /**
     * 删除会话 by 房间 id
     *
     * @param groupId 房间 id
     * @return true
     */
    private Single<Boolean> deleteConversationByGroupId(long groupId) {
        for (int i = 0, size = mConversations.size(); i < size; i++) {
            MoLiaoConversation conversation = mConversations.get(i);
            if (conversation.getGroup() == null
                    || conversation.getGroup().getGroupId() != groupId) {
                continue;
            }
            List<MoLiaoConversation> conversations = new ArrayList<>(mConversations);
            conversations.remove(i);
            Log.d(TAG, "deleteConversationByGroupId remove conversation ");
            setConversations(conversations);
            break;
        }
        String conversationId = IDConverterUtil.getIMConversationIdByGroupId(groupId);
        return deleteConversationByIMConversationId(conversationId);
    }

    /**
     * 删除会话 by IM 会话 id
     *
     * @param imConversationId IM 会话 id
     * @return true
     */
    private Single<Boolean> deleteConversationByIMConversationId(String imConversationId) {
        // a change still waiting for the part refresh (e.g. from a pin just before) would bring it back
        mPartWaiting.remove(imConversationId);
        return Single
                .<Boolean>create(emitter -> V2TIMManager
                        .getConversationManager()
                        .deleteConversation(imConversationId, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取 C2C 会话置顶状态
     *
     * @param userId 用户 id
     * @return 是否置顶
     */
    public Single<Boolean> getC2CConversationTop(long userId) {
        return Single
                .<Boolean>create(emitter -> V2TIMManager
                        .getConversationManager()
                        .getConversation(IDConverterUtil.getIMConversationIdByUserId(userId), new V2TIMValueCallback<V2TIMConversation>() {
                            @Override
                            public void onSuccess(V2TIMConversation v2TIMConversation) {
                                emitter.onSuccess(v2TIMConversation.isPinned());
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onSuccess(false);
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改 C2C 会话置顶状态
     *
     * @param userId 用户 id
     * @param isTop  会话是否置顶
     * @return true
     */
    public Single<Boolean> modifyC2CConversationTop(long userId, boolean isTop) {
        return createC2CConversationIfNotExist(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<Boolean, SingleSource<Boolean>>) b -> Single
                        .<Boolean>create(emitter -> {
                            String conversationId = IDConverterUtil.getIMConversationIdByUserId(userId);
                            V2TIMManager
                                    .getConversationManager()
                                    .pinConversation(conversationId, isTop, new V2TIMCallback() {
                                        @Override
                                        public void onSuccess() {
                                            onConversationTopChanged(conversationId, isTop);
                                            emitter.onSuccess(true);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            emitter.onError(new ApiException(1, errorMsg));
                                        }
                                    });
                        })
                        .subscribeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * 获取群组会话置顶状态
     *
     * @param groupId 房间 id
     * @return 是否置顶
     */
    public Single<Boolean> getGroupConversationTop(long groupId) {
        return Single
                .<Boolean>create(emitter -> V2TIMManager
                        .getConversationManager()
                        .getConversation(IDConverterUtil.getIMConversationIdByGroupId(groupId), new V2TIMValueCallback<V2TIMConversation>() {
                            @Override
                            public void onSuccess(V2TIMConversation v2TIMConversation) {
                                emitter.onSuccess(v2TIMConversation.isPinned());
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onSuccess(false);
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改群组会话置顶状态
     *
     * @param groupId 房间 id
     * @param isTop   会话是否置顶
     * @return true
     */
    public Single<Boolean> modifyGroupConversationTop(long groupId, boolean isTop) {
        return createGroupConversationIfNotExist(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<Boolean, SingleSource<Boolean>>) b -> Single
                        .<Boolean>create(emitter -> {
                            String conversationId = IDConverterUtil.getIMConversationIdByGroupId(groupId);
                            V2TIMManager
                                    .getConversationManager()
                                    .pinConversation(conversationId, isTop, new V2TIMCallback() {
                                        @Override
                                        public void onSuccess() {
                                            onConversationTopChanged(conversationId, isTop);
                                            emitter.onSuccess(true);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            emitter.onError(new ApiException(1, errorMsg));
                                        }
                                    });
                        })
                        .subscribeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * 获取 C2C 会话消息免打扰状态
     *
     * @param userId 用户 id
     * @return 是否消息免打扰
     */
    public Single<Boolean> getC2CConversationMessageSilence(long userId) {
        return Single
                .<Boolean>create(emitter -> V2TIMManager
                        .getMessageManager()
                        .getC2CReceiveMessageOpt(Collections.singletonList(IDConverterUtil.getIMIdByUserId(userId)), new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
                            @Override
                            public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
                                emitter.onSuccess(v2TIMReceiveMessageOptInfos.get(0).getC2CReceiveMessageOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改 C2C 会话消息免打扰状态
     *
     * @param userId            用户 id
     * @param isMessageSilence 是否消息免打扰
     * @return true
     */
    public Single<Boolean> modifyC2CConversationMessageSilence(long userId, boolean isMessageSilence) {
        return Single
                .<Boolean>create(emitter -> V2TIMManager
                        .getMessageManager()
                        .setC2CReceiveMessageOpt(Collections.singletonList(IDConverterUtil.getIMIdByUserId(userId)), isMessageSilence ? V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取房间会话消息免打扰状态
     *
     * @param groupId 房间 id
     * @return 是否消息免打扰
     */
    public Single<Boolean> getGroupConversationMessageSilence(long groupId) {
        return getGroupInfosFromIM(Collections.singletonList(IDConverterUtil.getIMIdByGroupId(groupId)))
                .map(v2TIMGroupInfoResults -> v2TIMGroupInfoResults.get(0).getGroupInfo().getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
    }

    /**
     * 修改房间会话消息免打扰状态
     *
     * @param groupId           房间 id
     * @param isMessageSilence 是否消息免打扰
     * @return true
     */
    public Single<Boolean> modifyGroupConversationMessageSilence(long groupId, boolean isMessageSilence) {
        return Single
                .<Boolean>create(emitter -> V2TIMManager
                        .getMessageManager()
                        .setGroupReceiveMessageOpt(IDConverterUtil.getIMIdByGroupId(groupId), isMessageSilence ? V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 刷新所有会话
     *
     * @return true
     */
    public Single<Boolean> refreshAllConversations() {
        return Single
                .<Boolean>create(emitter -> {
                    mRefreshConversationListEmitters.add(emitter);
                    if (mTask == null) {
                        mTask = new ScheduleTask(() -> {
                            mState = STATE_SYNCING;
                            cancelRefreshPart();
                            if (mRefreshConversationListDisposable != null) {
                                mRefreshConversationListDisposable.dispose();
                                mRefreshConversationListDisposable = null;
                            }
                            mRefreshConversationListDisposable = getConversationListFromIM()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap((Function<List<V2TIMConversation>, SingleSource<ConversationPrepareInfo>>) v2TIMConversations -> prepareConversationInfo(v2TIMConversations, true))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(prepareInfo -> {
                                        ConvertConversations convertConversations = convertConversations(prepareInfo);
                                        List<MoLiaoConversation> conversations = convertConversations.getConversations();
                                        List<MoLiaoConversation> filterConversations = filterExpiredConversations(conversations).first;
                                        filterConversations = sortConversations(filterConversations);
                                        setConversations(filterConversations);//会话
                                        List<MoLiaoConversation> greetConversations = convertConversations.getGreetConversations();
                                        List<MoLiaoConversation> filterGreetConversations = filterExpiredConversations(greetConversations).first;
                                        filterGreetConversations = sortConversations(filterGreetConversations);
                                        setGreetConversations(filterGreetConversations);//招呼
                                        List<MoLiaoConversation> intimacyConversations = convertConversations.getIntimacyConversations();
                                        List<MoLiaoConversation> filterIntimacyConversations = filterExpiredConversations(intimacyConversations).first;
                                        filterIntimacyConversations = sortConversations(filterIntimacyConversations);
                                        setIntimacyConversations(filterIntimacyConversations);//魅力

                                        List<MoLiaoConversation> DaShanConversations = convertConversations.getDaShanConversations();
                                        List<MoLiaoConversation> filterDaShanConversations = filterExpiredConversations(DaShanConversations).first;
                                        filterDaShanConversations = sortConversations(filterDaShanConversations);
                                        setDaShanConversations(filterDaShanConversations);

                                        mRefreshConversationListDisposable = null;
                                        mState = STATE_SYNCED;
                                        List<SingleEmitter<Boolean>> emitters = new ArrayList<>(mRefreshConversationListEmitters);
                                        mRefreshConversationListEmitters = new LinkedList<>();
                                        for (SingleEmitter<Boolean> emitter1 : emitters) {
                                            emitter1.onSuccess(true);
                                        }
                                        refreshPartConversations();
                                    }, throwable -> {
                                        mRefreshConversationListDisposable = null;
                                        mState = STATE_NOT_SYNC;
                                        List<SingleEmitter<Boolean>> emitters = new ArrayList<>(mRefreshConversationListEmitters);
                                        mRefreshConversationListEmitters = new LinkedList<>();
                                        for (SingleEmitter<Boolean> emitter1 : emitters) {
                                            emitter1.onError(throwable);
                                        }
                                        refreshPartConversations();
                                    });
                        }, 500);
                    }
                    mTask.schedule();
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void cancelRefreshAll() {
        if (mTask != null) {
            mTask.cancel();
        }
        if (mRefreshConversationListDisposable != null) {
            mRefreshConversationListDisposable.dispose();
            mRefreshConversationListDisposable = null;
            mState = STATE_NOT_SYNC;
            List<SingleEmitter<Boolean>> emitters = new ArrayList<>(mRefreshConversationListEmitters);
            mRefreshConversationListEmitters = new LinkedList<>();
            for (SingleEmitter<Boolean> emitter1 : emitters) {
                emitter1.onError(new ApiException(-1, Utils.getApp().getString(R.string.datacenter_http_canceled)));
            }
        }
    }

    private void refreshPartConversations1() {
        if (mPartTask == null) {
            mPartTask = new ScheduleTask(() -> {
                if (mPartDisposable != null) {
                    mPartDisposable.dispose();
                    mPartDisposable = null;
                }
                if (!mPartRefreshing.isEmpty()) {
                    for (V2TIMConversation v2TImConversation : mPartRefreshing) {
                        if (!mPartWaiting.containsKey(v2TImConversation.getConversationID()))
                            mPartWaiting.put(v2TImConversation.getConversationID(), v2TImConversation);
                    }
                    mPartRefreshing.clear();
                }
                if (mPartWaiting.isEmpty()) {
                    return;
                }
                mPartRefreshing.addAll(mPartWaiting.values());
                mPartWaiting.clear();
                Log.d(TAG, "局部刷新: ");
                mPartDisposable = prepareConversationInfo(mPartRefreshing, false)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(prepareInfo -> {
                            mPartDisposable = null;
                            mPartRefreshing.clear();
                            ConvertConversations convertConversations = convertConversations(prepareInfo);
                            Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> conversationPair = filterExpiredConversations(convertConversations.getConversations());
                            List<MoLiaoConversation> conversations = conversationPair.first;
                            List<MoLiaoConversation> needRemoveConversations = new LinkedList<>(conversationPair.second);

                            Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> greetPair = filterExpiredConversations(convertConversations.getGreetConversations());
                            List<MoLiaoConversation> DaShanConversations = filterExpiredConversations(convertConversations.getDaShanConversations()).first;
                            List<MoLiaoConversation> greetConversations = greetPair.first;
                            needRemoveConversations.addAll(greetPair.second);
                            List<MoLiaoConversation> intimacyConversations = filterExpiredConversations(convertConversations.getIntimacyConversations()).first;
                            Map<String, MoLiaoConversation> conversationMap = new HashMap<>(mConversationMap);
                            Map<String, MoLiaoConversation> greetConversationMap = new HashMap<>(mGreetConversationMap);
                            Map<String, MoLiaoConversation> intimacyConversationMap = new HashMap<>(mIntimacyConversationMap);
                            Map<String, MoLiaoConversation> customConversationMap = new HashMap<>(mDaShanConversationMap);
                            boolean isConversationChanged = false, isGreetConversationChanged = false, isIntimacyConversationChanged = false, isCustomConversationChanged = false;
                            for (MoLiaoConversation conversation : needRemoveConversations) {
                                if (conversationMap.remove(conversation.getConversationId()) != null) {
                                    isConversationChanged = true;
                                }
                                if (greetConversationMap.remove(conversation.getConversationId()) != null) {
                                    isGreetConversationChanged = true;
                                }
                                if (intimacyConversationMap.remove(conversation.getConversationId()) != null) {
                                    isIntimacyConversationChanged = true;
                                }
                                if (customConversationMap.remove(conversation.getConversationId()) != null) {
                                    isCustomConversationChanged = true;
                                }
                            }
                            for (MoLiaoConversation conversation : conversations) {
                                String conversationId = conversation.getConversationId();
                                conversationMap.put(conversationId, conversation);
                                isConversationChanged = true;
                                if (greetConversationMap.remove(conversationId) != null) {
                                    isGreetConversationChanged = true;
                                }
                                if (customConversationMap.remove(conversationId) != null){
                                    isCustomConversationChanged = true;
                                }
                                if (conversation.getC2c() != null) {
                                    if (conversation.getC2c().getIntimacy() == null || conversation.getC2c().getIntimacy() == 0.0d) {
                                        if (intimacyConversationMap.remove(conversationId) != null) {
                                            isIntimacyConversationChanged = true;
                                        }
                                    } else if (conversation.getC2c().getIntimacy() != null && conversation.getC2c().getIntimacy() > 0.0d) {
                                        if (greetConversationMap.remove(conversationId) != null) {
                                            isGreetConversationChanged = true;
                                        }
                                        if (customConversationMap.remove(conversationId) != null){
                                            isCustomConversationChanged = true;
                                        }
                                    }
                                }
                            }
                            for (MoLiaoConversation conversation : greetConversations) {
                                String conversationId = conversation.getConversationId();
                                if (conversationMap.remove(conversationId) != null) {
                                    isConversationChanged = true;
                                }
                                greetConversationMap.put(conversation.getConversationId(), conversation);
                                isGreetConversationChanged = true;
                                if (intimacyConversationMap.remove(conversationId) != null) {
                                    isIntimacyConversationChanged = true;
                                }
                            }
                            for (MoLiaoConversation conversation : DaShanConversations) {
                                String conversationId = conversation.getConversationId();
                                if (customConversationMap.remove(conversationId) != null) {
                                    isCustomConversationChanged = true;
                                }
                            }
                            for (MoLiaoConversation conversation : intimacyConversations) {
                                intimacyConversationMap.put(conversation.getConversationId(), conversation);
                                isIntimacyConversationChanged = true;
                            }
                            if (isConversationChanged) {
                                Log.d(TAG, "isConversationChanged set " + conversationMap.size());
                                setConversations(sortConversations(new ArrayList<>(conversationMap.values())));
                            }
                            if (isGreetConversationChanged) {
                                setGreetConversations(sortConversations(new ArrayList<>(greetConversationMap.values())));
                            }
                            if (isIntimacyConversationChanged) {
                                setIntimacyConversations(sortConversations(new ArrayList<>(intimacyConversationMap.values())));
                            }
                            if (isCustomConversationChanged) {
                                setDaShanConversations(sortConversations(new ArrayList<>(customConversationMap.values())));
                            }
                        }, throwable -> {
                            mPartDisposable = null;
                            for (V2TIMConversation v2TImConversation : mPartRefreshing) {

                                if (!mPartWaiting.containsKey(v2TImConversation.getConversationID()))
                                    mPartWaiting.put(v2TImConversation.getConversationID(), v2TImConversation);
                            }
                            mPartRefreshing.clear();
                        });
            }, 500);
        }
        if (mState == STATE_SYNCING) {
            return;
        }
        mPartTask.schedule();
    }

    private void refreshPartConversations() {
        if (mPartTask == null) {
            mPartTask = new ScheduleTask(() -> {
                if (mPartDisposable != null) {
                    mPartDisposable.dispose();
                    mPartDisposable = null;
                }
                if (!mPartRefreshing.isEmpty()) {
                    for (V2TIMConversation v2TImConversation : mPartRefreshing) {
                        if (!mPartWaiting.containsKey(v2TImConversation.getConversationID()))
                            mPartWaiting.put(v2TImConversation.getConversationID(), v2TImConversation);
                    }
                    mPartRefreshing.clear();
                }
                if (mPartWaiting.isEmpty()) {
                    return;
                }
                mPartRefreshing.addAll(mPartWaiting.values());
                mPartWaiting.clear();
                mPartDisposable = prepareConversationInfo(mPartRefreshing, false)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(prepareInfo -> {
                            mPartDisposable = null;
                            mPartRefreshing.clear();
                            ConvertConversations convertConversations = convertConversations(prepareInfo);
                            Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> conversationPair = filterExpiredConversations(convertConversations.getConversations());
                            List<MoLiaoConversation> conversations = conversationPair.first;
                            List<MoLiaoConversation> needRemoveConversations = new LinkedList<>(conversationPair.second);

                            Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> greetPair = filterExpiredConversations(convertConversations.getGreetConversations());
                            List<MoLiaoConversation> greetConversations = greetPair.first;
                            needRemoveConversations.addAll(greetPair.second);

                            Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> customPair = filterExpiredConversations(convertConversations.getDaShanConversations());
                            List<MoLiaoConversation> customConversations = customPair.first;
                            needRemoveConversations.addAll(customPair.second);

                            List<MoLiaoConversation> intimacyConversations = filterExpiredConversations(convertConversations.getIntimacyConversations()).first;
                            Map<String, MoLiaoConversation> conversationMap = new HashMap<>(mConversationMap);
                            Map<String, MoLiaoConversation> greetConversationMap = new HashMap<>(mGreetConversationMap);
                            Map<String, MoLiaoConversation> intimacyConversationMap = new HashMap<>(mIntimacyConversationMap);
                            Map<String, MoLiaoConversation> customConversationMap = new HashMap<>(mDaShanConversationMap);
                            boolean isConversationChanged = false, isGreetConversationChanged = false, isIntimacyConversationChanged = false,isCustomConversationChanged = false;
                            for (MoLiaoConversation conversation : needRemoveConversations) {
                                if (conversationMap.remove(conversation.getConversationId()) != null) {
                                    isConversationChanged = true;
                                }
                                if (greetConversationMap.remove(conversation.getConversationId()) != null) {
                                    isGreetConversationChanged = true;
                                }
                                if (intimacyConversationMap.remove(conversation.getConversationId()) != null) {
                                    isIntimacyConversationChanged = true;
                                }
                                if (customConversationMap.remove(conversation.getConversationId()) != null){
                                    isCustomConversationChanged = true;
                                }
                            }

                            for (MoLiaoConversation conversation : conversations) {
                                String conversationId = conversation.getConversationId();
                                conversationMap.put(conversationId, conversation);
                                isConversationChanged = true;
                                if (greetConversationMap.remove(conversationId) != null) {
                                    isGreetConversationChanged = true;
                                }
                                if (conversation.getC2c() != null) {
                                    if (conversation.getC2c().getIntimacy() == null || conversation.getC2c().getIntimacy() == 0.0d) {
                                        if (intimacyConversationMap.remove(conversationId) != null) {
                                            isIntimacyConversationChanged = true;
                                        }
                                    }else {
                                        if (customConversationMap.remove(conversationId) != null){
                                            isCustomConversationChanged = true;
                                        }
                                    }
                                }
                            }
                            for (MoLiaoConversation conversation : greetConversations) {
                                String conversationId = conversation.getConversationId();
                                if (conversationMap.remove(conversationId) != null) {
                                    isConversationChanged = true;
                                }
                                greetConversationMap.put(conversation.getConversationId(), conversation);
                                isGreetConversationChanged = true;
                                if (intimacyConversationMap.remove(conversationId) != null) {
                                    isIntimacyConversationChanged = true;
                                }
                                if (customConversationMap.remove(conversationId) != null){
                                    isCustomConversationChanged = true;
                                }
                            }

                            for (MoLiaoConversation conversation : intimacyConversations) {
                                intimacyConversationMap.put(conversation.getConversationId(), conversation);
                                isIntimacyConversationChanged = true;
                            }

                            for (MoLiaoConversation conversation : customConversations) {
                                customConversationMap.put(conversation.getConversationId(), conversation);
                                isCustomConversationChanged = true;
                            }
                            if (isConversationChanged) {
                                setConversations(sortConversations(new ArrayList<>(conversationMap.values())));
                            }
                            if (isGreetConversationChanged) {
                                setGreetConversations(sortConversations(new ArrayList<>(greetConversationMap.values())));
                            }
                            if (isIntimacyConversationChanged) {
                                setIntimacyConversations(sortConversations(new ArrayList<>(intimacyConversationMap.values())));
                            }

                            if (isCustomConversationChanged){
                                setDaShanConversations(sortConversations(new ArrayList<>(customConversationMap.values())));
                            }
                        }, throwable -> {
                            mPartDisposable = null;
                            for (V2TIMConversation v2TImConversation : mPartRefreshing) {

                                if (!mPartWaiting.containsKey(v2TImConversation.getConversationID()))
                                    mPartWaiting.put(v2TImConversation.getConversationID(), v2TImConversation);

                            }
                            mPartRefreshing.clear();
                        });
            }, 500);
        }
        if (mState == STATE_SYNCING) {
            return;
        }
        mPartTask.schedule();
    }

    private void cancelRefreshPart() {
        if (mPartDisposable != null) {
            mPartDisposable.dispose();
            mPartDisposable = null;
        }
        mPartWaiting.clear();
        mPartRefreshing.clear();
    }

    private Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> filterExpiredConversations(List<MoLiaoConversation> conversations) {
        if (conversations.isEmpty()) {

            return new Pair<>(conversations, Collections.emptyList());
        }
        List<MoLiaoConversation> list = new LinkedList<>();
        List<MoLiaoConversation> expiredConversations = new LinkedList<>();
        long serverTime = CommonRepository.getInstance().getServerTime();
        long expiredMillis = CommonRepository.getInstance().getServerConfigFromLocal().getData().getConversationETh() * 3600000L;
        double intimacyLimit = CommonRepository.getInstance().getServerConfigFromLocal().getData().getIntimacyLimit();
        for (MoLiaoConversation conversation : conversations) {
            if (conversation.getC2c() == null) {
                list.add(conversation);
                continue;
            }
            V2TIMMessage msg = conversation.getLastMessage();
            if (msg == null || serverTime - msg.getTimestamp() * (long) 1000 < expiredMillis || conversation.getC2c().getIntimacy() == null || conversation.getC2c().getIntimacy() > intimacyLimit) {
                list.add(conversation);
            } else {
                mDisposable.add(deleteConversationByIMConversationId(conversation.getConversationId())
                        .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "deleteConversationByIMConversationId exception", throwable)));
                expiredConversations.add(conversation);
            }
        }
        return new Pair<>(list, expiredConversations);
    }

    private Single<ConversationPrepareInfo> prepareConversationInfo(List<V2TIMConversation> v2TImConversations, boolean isAll) {
        Long familyId = SelfRepository.getInstance().getSelfFamilyIdFromLocal();
        List<V2TIMConversation> c2cConversations = new ArrayList<>();
        List<Long> uids = new ArrayList<>();
        V2TIMConversation groupConversation = null;
        for (V2TIMConversation conversation : v2TImConversations) {
            if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                c2cConversations.add(conversation);
                uids.add(IDConverterUtil.getUserIdByIMId(conversation.getUserID()));
            } else {
                if (Objects.equals(conversation.getGroupType(), "Public") && familyId != null) {
                    if (IDConverterUtil.getGroupIdByIMId(conversation.getGroupID()) == familyId.longValue()) {
                        groupConversation = conversation;
                    }
                }
            }
        }
        if (c2cConversations.isEmpty() && (familyId == null || groupConversation == null && !isAll)) {
            ConversationPrepareInfo prepareInfo = new ConversationPrepareInfo();
            prepareInfo.isFromRefreshAll = isAll;
            prepareInfo.familyId = familyId;
            prepareInfo.c2cConversations = Collections.emptyList();
            prepareInfo.uids = Collections.emptyList();
            return Single.just(prepareInfo);
        } else {
            ConversationPrepareInfo prepareInfo = new ConversationPrepareInfo();
            prepareInfo.isFromRefreshAll = isAll;
            prepareInfo.familyId = familyId;
            prepareInfo.c2cConversations = c2cConversations;
            prepareInfo.uids = uids;
            if (familyId == null || (groupConversation == null && !isAll)) {
                return Single.just(prepareInfo);
            } else {
                prepareInfo.groupConversation = groupConversation;
                return Single.zip(
                        MoLiaoRepository.getInstance().getFamilyDetail(familyId),
                        getGroupInfosFromIM(Collections.singletonList(IDConverterUtil.getIMIdByGroupId(familyId)))
                                .map(v2TIMGroupInfoResults -> v2TIMGroupInfoResults.get(0)),
                        (familyDetail, timGroupInfo) -> {
                            prepareInfo.familyDetail = familyDetail;
                            prepareInfo.timGroupInfo = timGroupInfo;
                            return prepareInfo;
                        });
            }
        }
    }

    private ConvertConversations convertConversations(ConversationPrepareInfo prepareInfo) {
        boolean isFromRefreshAll = prepareInfo.isFromRefreshAll;
        Long familyId = prepareInfo.familyId;
        List<V2TIMConversation> c2cConversations = prepareInfo.c2cConversations;
        List<Long> uids = new ArrayList<>(prepareInfo.uids);
        V2TIMConversation imGroupConversation = prepareInfo.groupConversation;
        MoLiaoFamilyDetailBean familyDetail = prepareInfo.familyDetail;
        V2TIMGroupInfoResult timGroupInfo = prepareInfo.timGroupInfo;
        List<TUserExtendInfo> extendInfoList = UserRepository.getInstance().getUserExtendInfosNullable(uids);
        Map<Long, TUserExtendInfo> extendInfoMap = new HashMap<>(uids.size());
        for (TUserExtendInfo extendInfo : extendInfoList) {
            if (extendInfo != null) {
                extendInfoMap.put(extendInfo.getUserId(), extendInfo);
            }
        }

        List<TUserOnlineInfo> onlineInfosNullable = UserRepository.getInstance().getUserOnlineInfosNullable(new HashSet<>(uids), isFromRefreshAll);
        Map<Long, Boolean> onlineEntityMap = new HashMap<>(onlineInfosNullable.size());
        for (TUserOnlineInfo onlineInfo : onlineInfosNullable) {
            if (onlineInfo != null) {
                onlineEntityMap.put(onlineInfo.getUserId(), onlineInfo.isOnline());
            }
        }
        List<TUserIntimacyInfo> intimacyInfoList = UserRepository.getInstance().getUserIntimacyInfosNullable(new HashSet<>(uids), isFromRefreshAll);
        if (!CollectionUtils.isEmpty(intimacyInfoList)){
            for (TUserIntimacyInfo intimacyInfo : intimacyInfoList) {
            }
        }
        Map<Long, Double> intimacyEntityMap = new HashMap<>(intimacyInfoList.size());
        Map<Long, Set<String>> groupNameMap = new HashMap<>(intimacyInfoList.size());
        for (TUserIntimacyInfo intimacyInfo : intimacyInfoList) {
            if (intimacyInfo != null) {
                intimacyEntityMap.put(intimacyInfo.getUserId(), intimacyInfo.getIntimacy());
                groupNameMap.put(intimacyInfo.getUserId(), intimacyInfo.getGroupName());
            }
        }
        IImSDK imSDK = DataCenter.getInstance().getIMSDK();
        if (imGroupConversation != null) {
            V2TIMMessage lastMsg = imGroupConversation.getLastMessage();
            if (lastMsg != null) {
                if (TextUtils.isEmpty(lastMsg.getSender())) {
                    IErrorHandler errorHandler = CentralHub.getService(IErrorHandler.class);
                    errorHandler.onMessageSenderEmpty(lastMsg);
                } else if (!imSDK.isNotCareMessage(lastMsg) && !lastMsg.isSelf() && !"administrator".equals(lastMsg.getSender())) {
                    uids.add(IDConverterUtil.getUserIdByIMId(lastMsg.getSender()));
                }
            }
        }
        List<TUser> tUserList = UserRepository.getInstance().getUserInfosNullable(uids);
        Map<Long, TUser> tUserMap = new HashMap<>();
        for (TUser tUser : tUserList) {
            if (tUser != null) {
                tUserMap.put(tUser.getUserId(), tUser);
            }
        }
        List<MoLiaoConversation> conversations = new LinkedList<>();
        List<MoLiaoConversation> greetConversations = new LinkedList<>();
        List<MoLiaoConversation> customConversations = new LinkedList<>();
        List<MoLiaoConversation> intimacyConversations = new LinkedList<>();
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        for (V2TIMConversation imConversation : c2cConversations) {
            V2TIMMessage lastMsg = imConversation.getLastMessage();
            if (lastMsg != null && imSDK.isNotCareMessage(lastMsg)) {
                imSDK.deleteMessageFromLocalStorage(lastMsg, null);
                continue;
            }
            MoLiaoConversation conversation = new MoLiaoConversation();
            conversation.setConversationId(imConversation.getConversationID());
            long uid = IDConverterUtil.getUserIdByIMId(imConversation.getUserID());
            TUser tUser = tUserMap.get(uid);
            if (tUser == null) {
                tUser = TUser.newInstance(uid);
            }
            MoLiaoConversation.C2CConversation c2c = new MoLiaoConversation.C2CConversation();
            c2c.setUser(tUser);
            c2c.setGroupName(groupNameMap.get(uid));
            TUserExtendInfo extendInfo = extendInfoMap.get(uid);
            if (extendInfo != null) {
                c2c.setLocation(extendInfo.getCity());
            }
            Boolean onlineInfo = onlineEntityMap.get(uid);
            c2c.setOnline(onlineInfo != null && onlineInfo);
            Double intimacy = intimacyEntityMap.get(uid);
            c2c.setIntimacy(intimacy);
            conversation.setC2c(c2c);
            conversation.setUnreadNum(imConversation.getUnreadCount());
            conversation.setMute(imConversation.getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
            conversation.setTop(imConversation.isPinned());
            V2TIMMessage lastMessage = imConversation.getLastMessage();
            conversation.setLastMessage(lastMessage);
            if (lastMessage != null) {
                conversation.setTime(lastMessage.getTimestamp() * 1000);
                conversation.setBrief(imSDK.resolveMessageBrief(lastMessage));
                if (selfTUser != null && selfTUser.getGender() == 0
                        && c2c.getIntimacy() != null && !(c2c.getIntimacy() > 0)
                        && imSDK.isGreetMessage(lastMessage)) {
                    greetConversations.add(conversation);
                    if (selfTUser.getGender() == 1) {
                        if (!customConversations.contains(conversation)) {
                            customConversations.add(conversation);
                        }
                    }
                } else {
                    conversations.add(conversation);
                }
            } else {
                Log.d(TAG, "未知加进去: "+JSON.toJSONString(conversation.getC2c()));
                conversations.add(conversation);
            }
            if (c2c.getIntimacy() != null && c2c.getIntimacy() > 0) {
                intimacyConversations.add(new MoLiaoConversation(conversation));
            } else {
                if (!customConversations.contains(conversation)) {
                    customConversations.add(conversation);
                }
            }
        }
        //房间消息
        if (familyId != null && (imGroupConversation != null || isFromRefreshAll)) {
            MoLiaoConversation conversation = new MoLiaoConversation();
            conversation.setConversationId(IDConverterUtil.getIMConversationIdByGroupId(familyId));
            MoLiaoConversation.GroupConversation group = new MoLiaoConversation.GroupConversation();
            group.setGroupId(familyId);
            group.setName(familyDetail.getName());
            group.setAvatar(familyDetail.getPortrait());
            group.setLevel(familyDetail.getLevel().getLevel());
            conversation.setGroup(group);
            if (imGroupConversation != null) {
                group.setAtMine(!imGroupConversation.getGroupAtInfoList().isEmpty());
                V2TIMMessage lastMessage = imGroupConversation.getLastMessage();
                conversation.setLastMessage(lastMessage);
                if (lastMessage != null) {
                    conversation.setTime(lastMessage.getTimestamp() * 1000);
                    if (!TextUtils.isEmpty(lastMessage.getSender())) {
                        if (imSDK.isNotCareMessage(lastMessage)) {
                            imSDK.deleteMessageFromLocalStorage(lastMessage, null);
                        } else {
                            CharSequence brief = imSDK.resolveMessageBrief(lastMessage);
                            TUser sender = null;
                            if (!lastMessage.isSelf() && !"administrator".equals(lastMessage.getSender())) {
                                sender = tUserMap.get(IDConverterUtil.getUserIdByIMId(lastMessage.getSender()));
                            }
                            if (sender != null && lastMessage.getStatus() != 6) {
                                String from = sender.getShowName();
                                brief = from + "\uff1a" + brief;
                            }
                            conversation.setBrief(brief);
                        }
                    }
                }
                conversation.setUnreadNum(imGroupConversation.getUnreadCount());
                conversation.setTop(imGroupConversation.isPinned());
            }
            if (timGroupInfo.getResultCode() == 0) {
                conversation.setMute(timGroupInfo.getGroupInfo().getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE);
            }
            conversations.add(conversation);
        }

        if (CollectionUtils.isNotEmpty(intimacyConversations) && CollectionUtils.isNotEmpty(customConversations)){
            for (MoLiaoConversation intimacyConversation : intimacyConversations) {
                Iterator<MoLiaoConversation> iterator = customConversations.iterator();
                while (iterator.hasNext()){
                    MoLiaoConversation customConversation = iterator.next();
                    if (intimacyConversation.getConversationId().equals(customConversation.getConversationId())){
                        iterator.remove();
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(customConversations) && CollectionUtils.isNotEmpty(intimacyConversations)){
            for (MoLiaoConversation customConversation : customConversations) {
                Iterator<MoLiaoConversation> iterator = intimacyConversations.iterator();
                while (iterator.hasNext()){
                    MoLiaoConversation intimacyConversation = iterator.next();
                    if (customConversation.getConversationId().equals(intimacyConversation.getConversationId())){
                        iterator.remove();
                    }
                }
            }
        }

        ConvertConversations convertConversations = new ConvertConversations();
        convertConversations.setConversations(conversations);
        convertConversations.setGreetConversations(greetConversations);
        convertConversations.setDaShanConversations(customConversations);
        convertConversations.setIntimacyConversations(intimacyConversations);
        return convertConversations;
    }

    //排序
    private List<MoLiaoConversation> sortConversations(List<MoLiaoConversation> conversations) {

        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (selfTUser != null && selfTUser.getGender() == 0) {
            try {
                Collections.sort(conversations, COMPARATOR_ALL);
            } catch (Exception e) {
                //java.lang.IllegalArgumentException: Comparison method violates its general contract!
                Log.d(TAG, "sortConversations: 排序出错了");
            }
        } else {
            Collections.sort(conversations, (o1, o2) -> {
                if (o1.isTop() == o2.isTop()) {
                    if (Objects.equals(o2.getTime(), o1.getTime())) {
                        return o1.getConversationId().compareTo(o2.getConversationId());
                    } else {
                        if (o1.getTime() == null) {
                            return 1;
                        }
                        if (o2.getTime() == null) {
                            return -1;
                        }
                        if (o1.getTime() < o2.getTime()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                } else {
                    return o1.isTop() ? -1 : 1;
                }
            });
        }
        return conversations;
    }

    /**
     * 从 IM 获取会话列表
     *
     * @return 会话列表
     */
    private Single<List<V2TIMConversation>> getConversationListFromIM() {
        return Single
                .<List<V2TIMConversation>>create(emitter -> V2TIMManager
                        .getConversationManager()
                        .getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
                            @Override
                            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                                List<V2TIMConversation> list = new ArrayList<>(v2TIMConversationResult.getConversationList());
                                IErrorHandler errorHandler = CentralHub.getService(IErrorHandler.class);
                                for (int i = list.size() - 1; i >= 0; --i) {
                                    V2TIMConversation conversation = list.get(i);
                                    if (conversation.getType() == V2TIMConversation.V2TIM_C2C) {
                                        if (TextUtils.isEmpty(conversation.getUserID())) {
                                            list.remove(i);
                                            errorHandler.onC2CConversationUserIdEmpty(conversation);
                                        }
                                    } else {
                                        if (TextUtils.isEmpty(conversation.getGroupID())) {
                                            list.remove(i);
                                            errorHandler.onGroupConversationGroupIdEmpty(conversation);
                                        }
                                    }
                                }
                                emitter.onSuccess(list);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 从 IM 获取房间列表
     *
     * @param imGroupIds IM 房间 id 列表
     * @return 房间列表
     */
    private Single<List<V2TIMGroupInfoResult>> getGroupInfosFromIM(List<String> imGroupIds) {
        return Single
                .<List<V2TIMGroupInfoResult>>create(emitter -> V2TIMManager
                        .getGroupManager()
                        .getGroupsInfo(imGroupIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                emitter.onSuccess(v2TIMGroupInfoResults);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private Single<Boolean> markIMC2CMessagesAsRead(String imUserId) {
        return Single
                .<Boolean>create(emitter -> DataCenter
                        .getInstance()
                        .getIMSDK()
                        .markC2CMessageAsRead(imUserId, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private Single<Boolean> markIMGroupMessagesAsRead(String imGroupId) {
        return Single
                .<Boolean>create(emitter -> DataCenter
                        .getInstance()
                        .getIMSDK()
                        .markGroupMessageAsRead(imGroupId, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                emitter.onSuccess(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                emitter.onError(new ApiException(1, errorMsg));
                            }
                        }))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private Single<Boolean> createC2CConversationIfNotExist(long userId) {
        return getConversationListFromIM()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<List<V2TIMConversation>, SingleSource<Boolean>>) v2TIMConversations -> {
                    for (V2TIMConversation conversation : v2TIMConversations) {
                        if (conversation.getType() == V2TIMConversation.V2TIM_C2C
                                && IDConverterUtil.getUserIdByIMId(conversation.getUserID()) == userId) {
                            return Single.just(true);
                        }
                    }
                    return createC2CConversation(userId);
                });
    }

    private Single<Boolean> createGroupConversationIfNotExist(long groupId) {
        return getConversationListFromIM()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<List<V2TIMConversation>, SingleSource<Boolean>>) v2TIMConversations -> {
                    for (V2TIMConversation conversation : v2TIMConversations) {
                        if (conversation.getType() == V2TIMConversation.V2TIM_GROUP
                                && Objects.equals(conversation.getGroupType(), "Public")
                                && IDConverterUtil.getGroupIdByIMId(conversation.getGroupID()) == groupId) {
                            return Single.just(true);
                        }
                    }
                    return createGroupConversation(groupId);
                });
    }

    private Single<Boolean> createC2CConversation(long userId) {
        return Single
                .<Boolean>create(emitter -> {
                    TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                    if (selfTUser == null) {
                        emitter.onError(new ApiException(1, Utils.getApp().getString(R.string.datacenter_http_code_failed)));
                        return;
                    }
                    V2TIMMessage message = V2TIMManager.getMessageManager()
                            .createCustomMessage(new Gson().toJson(new MoLiaoIMUnusedNotify().init()).getBytes());
                    String user1 = IDConverterUtil.getIMIdByUserId(selfTUser.getUserId());
                    String user2 = IDConverterUtil.getIMIdByUserId(userId);
                    IImSDK imSdk = DataCenter.getInstance().getIMSDK();
                    imSdk.insertC2CMessageToLocalStorage(message, user2, user1, new V2TIMValueCallback<V2TIMMessage>() {
                        @Override
                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                            imSdk.deleteMessageFromLocalStorage(v2TIMMessage, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    emitter.onSuccess(true);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    emitter.onError(new ApiException(1, desc));
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            emitter.onError(new ApiException(1, errorMsg));
                        }
                    });
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private Single<Boolean> createGroupConversation(long groupId) {
        return Single
                .<Boolean>create(emitter -> {
                    TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                    if (selfTUser == null) {
                        emitter.onError(new ApiException(1, Utils.getApp().getString(R.string.datacenter_http_code_failed)));
                        return;
                    }
                    V2TIMMessage message = V2TIMManager.getMessageManager()
                            .createCustomMessage(new Gson().toJson(new MoLiaoIMUnusedNotify().init()).getBytes());
                    String user1 = IDConverterUtil.getIMIdByUserId(selfTUser.getUserId());
                    String group2 = IDConverterUtil.getIMIdByGroupId(groupId);
                    IImSDK imSdk = DataCenter.getInstance().getIMSDK();
                    imSdk.insertGroupMessageToLocalStorage(message, group2, user1, new V2TIMValueCallback<V2TIMMessage>() {
                        @Override
                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                            imSdk.deleteMessageFromLocalStorage(v2TIMMessage, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    emitter.onSuccess(true);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    emitter.onError(new ApiException(1, desc));
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            emitter.onError(new ApiException(1, errorMsg));
                        }
                    });
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void setConversations(List<MoLiaoConversation> value) {
        mConversations = value;
        mConversationMap.clear();
        for (MoLiaoConversation conversation : value) {
            mConversationMap.put(conversation.getConversationId(), conversation);
        }
        int totalUnreadCount = 0;
        for (MoLiaoConversation conversation : value) {
            if (!conversation.isMute()) {
                totalUnreadCount += conversation.getUnreadNum();
            }
        }
        setTotalUnreadCount(totalUnreadCount);
        if (mListener != null) {
           mListener.onConversationChanged(this, value);
        }
    }

    private void setGreetConversations(List<MoLiaoConversation> value) {
        mGreetConversations = value;

        mGreetConversationMap.clear();
        for (MoLiaoConversation conversation : value) {
            mGreetConversationMap.put(conversation.getConversationId(), conversation);
        }
        if (mListener != null) {
            mListener.onGreetConversationChanged(this, value);
        }
    }

    private void setDaShanConversations(List<MoLiaoConversation> value) {
        //优先级需要按时间排序
        if (!CollectionUtils.isEmpty(value)) {
            try {
                Collections.sort(value, comparator);
            } catch (Exception e) {
                //java.lang.IllegalArgumentException: Comparison method violates its general contract!
                e.printStackTrace();
            }
        }
        mDaShanConversations = value;
        mDaShanConversationMap.clear();
        for (MoLiaoConversation conversation : value) {
            mDaShanConversationMap.put(conversation.getConversationId(), conversation);
        }
        if (mListener != null) {
            mListener.onCustomConversationChanged(this, value);
        }
    }

    private void setIntimacyConversations(List<MoLiaoConversation> value) {
        mIntimacyConversations = value;
        mIntimacyConversationMap.clear();
        for (MoLiaoConversation conversation : value) {
            mIntimacyConversationMap.put(conversation.getConversationId(), conversation);
        }
        if (mListener != null) {
            mListener.onIntimacyConversationChanged(this, value);
        }
    }

    private void setTotalUnreadCount(int totalUnreadCount) {
        if (this.mTotalUnreadCount == totalUnreadCount) {
            return;
        }
        this.mTotalUnreadCount = totalUnreadCount;
        if(mListener != null) {
            mListener.onTotalUnreadCountChanged(this, totalUnreadCount);
        }
    }

    private void onConversationTopChanged(String imConversationId, boolean isTop) {
        List<MoLiaoConversation> list;
        if ((list = checkConversationTop(imConversationId, isTop, mConversations)) != null) {
            Log.d(TAG, "onConversationTopChanged set");
            setConversations(list);
        }
        if ((list = checkConversationTop(imConversationId, isTop, mGreetConversations)) != null) {
            setGreetConversations(list);
        }
        if ((list = checkConversationTop(imConversationId, isTop, mIntimacyConversations)) != null) {
            setIntimacyConversations(list);
        }
    }

    private List<MoLiaoConversation> checkConversationTop(String imConversationId, boolean isTop, List<MoLiaoConversation> conversations) {
        for (int i = 0, size = conversations.size(); i < size; ++i) {
            MoLiaoConversation conversation = conversations.get(i);
            if (!conversation.getConversationId().equals(imConversationId)) {
                continue;
            }
            if (conversation.isTop() != isTop) {
                List<MoLiaoConversation> newList = new ArrayList<>(conversations);
                MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
                newConversation.setTop(isTop);
                newList.set(i, newConversation);
                return sortConversations(newList);
            } else {
                break;
            }
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        mDisposable.add(refreshAllConversations()
                .subscribe(Functions.emptyConsumer(), throwable -> Log.e(TAG, "refreshAllConversations exception", throwable)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        cancelRefreshPart();
        cancelRefreshAll();
        mDisposable.dispose();
        mDisposable = new CompositeDisposable();

        if (!mConversations.isEmpty()) {
            Log.d(TAG, "onLogout set");
            setConversations(Collections.emptyList());
        }
        if (!mGreetConversations.isEmpty()) {
            setGreetConversations(Collections.emptyList());
        }
        if (!mDaShanConversations.isEmpty()) {
            setDaShanConversations(Collections.emptyList());
        }
        if (!mIntimacyConversations.isEmpty()) {
            setIntimacyConversations(Collections.emptyList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        List<TUser> data = event.getData();
        Map<Long, TUser> map = new HashMap<>(data.size());
        for (TUser user : data) {
            map.put(user.getUserId(), user);
        }
        List<MoLiaoConversation> list;
        if ((list = checkConversationsUserInfo(map, mConversations)) != null) {
            Log.d(TAG, "onUserInfoMemoryCacheChanged set");
            setConversations(list);
        }
        if ((list = checkConversationsUserInfo(map, mGreetConversations)) != null) {
            setGreetConversations(list);
        }
        if ((list = checkConversationsUserInfo(map, mIntimacyConversations)) != null) {
            setIntimacyConversations(list);
        }
        if ((list = checkConversationsUserInfo(map, mDaShanConversations)) != null) {
            setDaShanConversations(list);
        }
    }

    private List<MoLiaoConversation> checkConversationsUserInfo(Map<Long, TUser> map, List<MoLiaoConversation> conversations) {
        IImSDK imSDK = DataCenter.getInstance().getIMSDK();
        List<MoLiaoConversation> list = new ArrayList<>(conversations);
        boolean isChanged = false;
        for (int i = 0, size = list.size(); i < size; ++i) {
            MoLiaoConversation conversation = list.get(i);
            if (conversation.getC2c() != null) {
                TUser user = map.get(conversation.getC2c().getUser().getUserId());
                if (user == null) {
                    continue;
                }
                MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
                newConversation.getC2c().setUser(user);
                list.set(i, newConversation);
                isChanged = true;
            } else {
                V2TIMMessage msg = conversation.getLastMessage();
                if (msg == null
                        || msg.isSelf()
                        || TextUtils.isEmpty(msg.getSender())
                        || "administrator".equals(msg.getSender())) {
                    continue;
                }
                TUser user = map.get(IDConverterUtil.getUserIdByIMId(msg.getSender()));
                if (user == null) {
                    continue;
                }
                MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
                if (msg.getStatus() == 6) {
                    newConversation.setBrief(imSDK.resolveMessageBrief(msg));
                } else {
                    String from = user.getShowName();
                    newConversation.setBrief(from + "\uff1a" + imSDK.resolveMessageBrief(msg));
                }
                list.set(i, newConversation);
                isChanged = true;
            }
        }
        if (isChanged) {
            return list;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event) {
        List<TUserExtendInfo> data = event.getData();
        Map<Long, TUserExtendInfo> map = new HashMap<>(data.size());
        for (TUserExtendInfo extendInfo : data) {
            map.put(extendInfo.getUserId(),extendInfo);
        }

        List<MoLiaoConversation> list;
        if ((list = checkConversationsUserExtendInfo(map, mConversations)) != null) {
            Log.d(TAG, "onUserExtendInfoMemoryCacheChanged set");
            setConversations(list);
        }
        if ((list = checkConversationsUserExtendInfo(map, mGreetConversations)) != null) {
            setGreetConversations(list);
        }
        if ((list = checkConversationsUserExtendInfo(map, mIntimacyConversations)) != null) {
            setIntimacyConversations(list);
        }
    }

    private List<MoLiaoConversation> checkConversationsUserExtendInfo(Map<Long, TUserExtendInfo> map, List<MoLiaoConversation> conversations) {
        List<MoLiaoConversation> list = new ArrayList<>(conversations);
        boolean isChanged = false;
        for (int i = 0, size = list.size(); i < size; ++i) {
            MoLiaoConversation conversation = list.get(i);
            if (conversation.getC2c() != null) {
                TUserExtendInfo extendInfo = map.get(conversation.getC2c().getUser().getUserId());
                if (extendInfo == null) {
                    continue;
                }
                if (Objects.equals(conversation.getC2c().getLocation(),extendInfo.getCity())) {
                    continue;
                }
                MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
                newConversation.getC2c().setLocation(extendInfo.getCity());
                list.set(i, newConversation);
                isChanged = true;
            }
        }
        if (isChanged) {
            return list;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOnlineInfoMemoryCacheChanged(UserOnlineInfoMemoryCacheChangedEvent event) {
        List<TUserOnlineInfo> data = event.getData();
        Map<Long, TUserOnlineInfo> map = new HashMap<>(data.size());
        for (TUserOnlineInfo onlineInfo : data) {
            map.put(onlineInfo.getUserId(),onlineInfo);
        }

        List<MoLiaoConversation> list;
        if ((list = checkConversationsUserOnlineInfo(map, mConversations)) != null) {
            Log.d(TAG, "onUserOnlineInfoMemoryCacheChanged set");
            setConversations(list);
        }
        if ((list = checkConversationsUserOnlineInfo(map, mGreetConversations)) != null) {
            setGreetConversations(list);
        }
        if ((list = checkConversationsUserOnlineInfo(map, mIntimacyConversations)) != null) {
            setIntimacyConversations(list);
        }
    }

    private List<MoLiaoConversation> checkConversationsUserOnlineInfo(Map<Long, TUserOnlineInfo> map, List<MoLiaoConversation> conversations) {
        List<MoLiaoConversation> list = new ArrayList<>(conversations);
        boolean isChanged = false;
        for (int i = 0, size = list.size(); i < size; ++i) {
            MoLiaoConversation conversation = list.get(i);
            if (conversation.getC2c() != null) {
                TUserOnlineInfo onlineInfo = map.get(conversation.getC2c().getUser().getUserId());
                if (onlineInfo == null) {
                    continue;
                }
                if (conversation.getC2c().isOnline() == onlineInfo.isOnline()) {
                    continue;
                }
                MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
                newConversation.getC2c().setOnline(onlineInfo.isOnline());
                list.set(i, newConversation);
                isChanged = true;
            }
        }
        if (isChanged) {
            return list;
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIntimacyInfoMemoryCacheChanged(UserIntimacyInfoMemoryCacheChangedEvent event) {
        Log.d(TAG, "UserIntimacyInfoMemoryCUserIntimacyInfoMemoryCacheChangedEventacheChangedEvent: "+ event.getData());
        List<TUserIntimacyInfo> data = event.getData();
        Map<Long, TUserIntimacyInfo> map = new HashMap<>(data.size());
        for (TUserIntimacyInfo intimacyInfo : data) {
            map.put(intimacyInfo.getUserId(),intimacyInfo);
        }

        Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> pair1 = checkConversationsUserIntimacyInfo(map);
        Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> pair2 = checkGreetConversationsUserIntimacyInfo(map);
        if (pair1 == null && pair2 == null) {
            return;
        }
        List<MoLiaoConversation> conversations = null;
        List<MoLiaoConversation> greetConversations = null;
        if (pair1 == null) {
            greetConversations = pair2.first;
            if (!pair2.second.isEmpty()) {
                conversations = new ArrayList<>(mConversations);
                conversations.addAll(pair2.second);
            }
        } else {
            conversations = pair1.first;
            if (pair2 == null) {
                if (!pair1.second.isEmpty()) {
                    greetConversations = new ArrayList<>(mGreetConversations);
                    greetConversations.addAll(pair1.second);
                }
            } else {
                greetConversations = pair2.first;
                if (!pair1.second.isEmpty()) {
                    greetConversations.addAll(pair1.second);
                }
                if (!pair2.second.isEmpty()) {
                    conversations.addAll(pair2.second);
                }
            }
        }
        List<MoLiaoConversation> intimacyConversations = new LinkedList<>();
        if (conversations != null) {
            Log.d(TAG, "onUserIntimacyInfoMemoryCacheChanged set");
            setConversations(sortConversations(conversations));
            for (MoLiaoConversation conversation : conversations) {
                if (conversation.getC2c() == null || conversation.getC2c().getIntimacy() == null || !(conversation.getC2c().getIntimacy() > 0)) {
                    continue;
                }
                intimacyConversations.add(new MoLiaoConversation(conversation));
                List<MoLiaoConversation> customConversations = getDaShanConversations();
                if (customConversations.remove(conversation)){
                    setDaShanConversations(customConversations);
                }
            }
        }
        if (greetConversations != null) {
            setGreetConversations(sortConversations(greetConversations));
        }
        if (intimacyConversations.isEmpty()) {
            if (conversations != null && !mIntimacyConversations.isEmpty()) {
                setIntimacyConversations(intimacyConversations);
            }
        } else {
            setIntimacyConversations(intimacyConversations);
        }
    }

    /**
     * 检查更新魅力值相关会话（当前是会话的情况）
     *
     * @param map {uid: info}
     * @return [conversations, threadConversations]
     */
    private Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> checkConversationsUserIntimacyInfo(Map<Long, TUserIntimacyInfo> map) {
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        IImSDK imSDK = DataCenter.getInstance().getIMSDK();
        List<MoLiaoConversation> list = new ArrayList<>(mConversations);
        boolean isChanged = false;
        List<MoLiaoConversation> threadList = new LinkedList<>();
        for (int i = list.size() - 1; i >= 0; --i) {
            MoLiaoConversation conversation = list.get(i);
            if (conversation.getC2c() == null) {
                continue;
            }
            TUserIntimacyInfo intimacyInfo = map.get(conversation.getC2c().getUser().getUserId());
            if (intimacyInfo == null) {
                continue;
            }
            if (conversation.getC2c().getIntimacy() != null && conversation.getC2c().getIntimacy() == intimacyInfo.getIntimacy()) {
                continue;
            }
            MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
            newConversation.getC2c().setIntimacy(intimacyInfo.getIntimacy());
            if (selfTUser != null && selfTUser.getGender() == 0
                    && newConversation.getLastMessage() != null
                    && imSDK.isGreetMessage(newConversation.getLastMessage())
                    && newConversation.getC2c().getIntimacy() != null
                    && newConversation.getC2c().getIntimacy() == 0) {
                list.remove(i);
                threadList.add(newConversation);
            } else {
                list.set(i, newConversation);
            }
            isChanged = true;
        }
        if (isChanged) {
            return new Pair<>(
                    filterExpiredConversations(list).first,
                    filterExpiredConversations(threadList).first
            );
        } else {
            return null;
        }
    }

    /**
     * 检查更新魅力值相关会话（当前是招呼的情况）
     *
     * @param map {uid: info}
     * @return [greetConversations, threadConversations]
     */
    private Pair<List<MoLiaoConversation>, List<MoLiaoConversation>> checkGreetConversationsUserIntimacyInfo(Map<Long, TUserIntimacyInfo> map) {
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        IImSDK imSDK = DataCenter.getInstance().getIMSDK();
        List<MoLiaoConversation> list = new ArrayList<>(mGreetConversations);
        boolean isChanged = false;
        List<MoLiaoConversation> listThread = new LinkedList<>();
        for (int i = list.size() - 1; i >= 0; --i) {
            MoLiaoConversation conversation = list.get(i);
            if (conversation.getC2c() == null) {
                continue;
            }
            TUserIntimacyInfo intimacyInfo = map.get(conversation.getC2c().getUser().getUserId());
            if (intimacyInfo == null) {
                continue;
            }
            if (conversation.getC2c().getIntimacy() != null && conversation.getC2c().getIntimacy() == intimacyInfo.getIntimacy()) {
                continue;
            }
            MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
            newConversation.getC2c().setIntimacy(intimacyInfo.getIntimacy());
            if (selfTUser != null && selfTUser.getGender() == 0
                    && newConversation.getLastMessage() != null
                    && imSDK.isGreetMessage(newConversation.getLastMessage())
                    && newConversation.getC2c().getIntimacy() != null
                    && newConversation.getC2c().getIntimacy() == 0) {
                list.set(i, newConversation);
            } else {
                list.remove(i);
                listThread.add(newConversation);
            }
            isChanged = true;
        }
        if (isChanged) {
            return new Pair<>(
                    filterExpiredConversations(list).first,
                    filterExpiredConversations(listThread).first
            );
        } else {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoFamilyInfoChanged(MoLiaoFamilyInfoChangedEvent event) {
        List<BaseInfoBean.FamilyBean> data = event.getData();
        Map<Long, BaseInfoBean.FamilyBean> map = new HashMap<>(data.size());
        for (BaseInfoBean.FamilyBean family : data) {
            map.put(family.getId(), family);
        }
        List<MoLiaoConversation> list = new ArrayList<>(mConversations);
        boolean isChanged = false;
        for (int i = 0, size = list.size(); i < size; ++i) {
            MoLiaoConversation conversation = list.get(i);
            if (conversation.getGroup() == null) {
                continue;
            }
            BaseInfoBean.FamilyBean family = map.get(conversation.getGroup().getGroupId());
            if (family == null) {
                continue;
            }
            MoLiaoConversation newConversation = new MoLiaoConversation(conversation);
            newConversation.getGroup().setName(family.getName());
            newConversation.getGroup().setAvatar(family.getPortrait());
            list.set(i, newConversation);
            isChanged = true;
        }
        if (isChanged) {
            Log.d(TAG, "onMoLiaoFamilyInfoChanged set");
            setConversations(list);
        }
    }

    @IntDef({STATE_NOT_SYNC, STATE_SYNCING, STATE_SYNCED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    public static final int STATE_NOT_SYNC = 0;
    public static final int STATE_SYNCING = 1;
    public static final int STATE_SYNCED = 2;

    public interface Listener {
        void onConversationChanged(MoLiaoConversationManager mgr, List<MoLiaoConversation> conversations);

        void onGreetConversationChanged(MoLiaoConversationManager mgr, List<MoLiaoConversation> conversations);

        void onIntimacyConversationChanged(MoLiaoConversationManager mgr, List<MoLiaoConversation> conversations);

        void onCustomConversationChanged(MoLiaoConversationManager mgr, List<MoLiaoConversation> conversations);

        void onTotalUnreadCountChanged(MoLiaoConversationManager mgr, int totalUnreadCount);
    }


    private static class ConversationPrepareInfo {
        private boolean isFromRefreshAll;
        private Long familyId;
        private List<V2TIMConversation> c2cConversations;
        private List<Long> uids;
        private V2TIMConversation groupConversation;
        private MoLiaoFamilyDetailBean familyDetail;
        private V2TIMGroupInfoResult timGroupInfo;
    }

}
