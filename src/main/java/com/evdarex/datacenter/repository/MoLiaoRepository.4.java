package com.evdarex.datacenter.repository;
import com.evdarex.core.Optional;
import com.evdarex.core.utils.TimeUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.SignInBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GreetingUpdateBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.ShowGuardBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindCodeListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.IncomeDetailBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.ParentInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.RewardRankListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UsersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.ResetNewVisitorsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.TimeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.VisitBean;
import com.evdarex.datacenter.manager.task.MoLiaoCertifyTaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoChatTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoHomeTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoMessageTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoTaskManager;
import com.evdarex.datacenter.manager.task.MoLiaoTaskRegisterInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskRewardInfo;
import com.evdarex.datacenter.manager.task.MoLiaoUploadAvatarTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoUserInfoTaskInfoBean;
import com.evdarex.datacenter.proxy.ConversationProxy;
import com.evdarex.datacenter.proxy.UserSettingInfoProxy;
import com.evdarex.datacenter.proxy.VisitorProxy;
import com.evdarex.datacenter.repository.beans.ExchangeShopItemBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFateUsersBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationIncomeDetailBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationRewardListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationUserListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoNewVisitorsBean;
import com.evdarex.datacenter.repository.beans.MoLiaoVisitorListBean;
import com.evdarex.datacenter.repository.beans.SignInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facade for the MoLiao features: visitors, tasks, sign-in, exchange shop, fate and invitations.
 * Most methods forward to the HTTP Api classes, MoLiaoTaskManager or the settings proxies. The
 * list methods join server rows with locally preferred user records by position.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler {

    public Single<Optional<GreetingUpdateBean>> updateHeartbeatGreeting(String greetingContent) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.greetingUpdate(greetingContent);
    }

    public Single<Optional<VisitBean>> visitUser(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.visit(userId);
    }

    /**
     * Returns no items when the page is empty, without calling the local lookup. Otherwise extend
     * info is matched to each visitor by index. The lookup must return one entry per id, in the
     * same order, and entries may be null.
     */
    public Single<MoLiaoVisitorListBean> getVisitorList(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.list(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(listBean -> {
                    if (listBean.getUsers().length == 0) {
                        MoLiaoVisitorListBean moLiaoVisitorListBean = new MoLiaoVisitorListBean();
                        moLiaoVisitorListBean.setItems(Collections.emptyList());
                        return Single.just(moLiaoVisitorListBean);
                    } else {
                        List<Long> userIds = new ArrayList<>();
                        for (ListBean.UserBean userBean : listBean.getUsers()) {
                            userIds.add(userBean.getUser().getUserId());
                        }
                        // The lookup is started from the main thread, since observeOn above moves
                        // the flatMap there.
                        return UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(userIds)
                                .map(extendInfos -> {
                                    List<MoLiaoVisitorListBean.ItemBean> visitors = new ArrayList<>(listBean.getUsers().length);
                                    for (int i = 0, length = listBean.getUsers().length; i < length; ++i) {
                                        ListBean.UserBean userBean = listBean.getUsers()[i];
                                        MoLiaoVisitorListBean.ItemBean visitor = new MoLiaoVisitorListBean.ItemBean();
                                        visitor.setUser(userBean.getUser());
                                        // Relies on extendInfos.get(i) belonging to
                                        // userIds.get(i). A shorter result list throws here and
                                        // fails the Single.
                                        visitor.setExtendInfo(extendInfos.get(i));
                                        visitor.setLastVisitTime(userBean.getLastVisitTime());
                                        visitor.setVisitCount(userBean.getVisitCount());
                                        visitors.add(visitor);
                                    }

                                    MoLiaoVisitorListBean moLiaoVisitorListBean = new MoLiaoVisitorListBean();
                                    moLiaoVisitorListBean.setItems(visitors);
                                    return moLiaoVisitorListBean;
                                });
                    }
                });
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean> getSelfVisitInfo() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.info();
    }

    public int getNewVisitorNum() {
        return VisitorProxy.getInstance().getNewVisitorNum();
    }

    /**
     * At most three visitors are resolved, for example the first 3 of 10 new visitor ids. An empty
     * id list skips the lookup and yields an empty list.
     */
    public Single<MoLiaoNewVisitorsBean> getSelfNewVisitors() {
        return VisitorProxy.getInstance().getNewVisitors()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bean -> {
                    if (bean.getUsers().isEmpty()) {
                        MoLiaoNewVisitorsBean newVisitorsBean = new MoLiaoNewVisitorsBean();
                        newVisitorsBean.setUsers(Collections.emptyList());
                        return Single.just(newVisitorsBean);
                    } else {
                        // subList returns a view of the proxy's list, not a copy. Changes to that
                        // list while the lookup runs would show through.
                        List<Long> userIds = bean.getUsers().size() > 3 ? bean.getUsers().subList(0, 3) : bean.getUsers();
                        return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                                .map(users -> {
                                    MoLiaoNewVisitorsBean newVisitorsBean = new MoLiaoNewVisitorsBean();
                                    newVisitorsBean.setUsers(users);
                                    return newVisitorsBean;
                                });
                    }
                });
    }

    public Single<Optional<ResetNewVisitorsBean>> resetSelfNewVisitors() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.resetNewVisitors();
    }

    public Single<Optional<TimeBean>> uploadVisitTime(long userId, long time) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.time(userId, time);
    }

    public MoLiaoHomeTaskInfo getHomeTask() {
        return MoLiaoTaskManager.getInstance().getHomeTask();
    }

    public MoLiaoChatTaskInfo getChatTask() {
        return MoLiaoTaskManager.getInstance().getChatTask();
    }

    public void closeChatTask() {
        MoLiaoTaskManager.getInstance().closeChatTask();
    }

    public List<MoLiaoMessageTaskInfo> getMessageTasks() {
        return MoLiaoTaskManager.getInstance().getMessageTasks();
    }

    public void closeMessageTask() {
        MoLiaoTaskManager.getInstance().closeMessageTask();
    }

    public MoLiaoUploadAvatarTaskInfo getUploadAvatarTask() {
        return MoLiaoTaskManager.getInstance().getUploadAvatarTask();
    }

    public MoLiaoTaskInfoBean getTaskList() {
        return MoLiaoTaskManager.getInstance().getTaskList();
    }

    public Single<MoLiaoTaskRewardInfo> receiveTaskReward(long taskId) {
        return MoLiaoTaskManager.getInstance().receiveTaskReward(taskId);
    }

    public List<MoLiaoUserInfoTaskInfoBean> getUserInfoTaskList() {
        return MoLiaoTaskManager.getInstance().getUserInfoTasks();
    }

    public Single<Boolean> isUserInfoTaskComplete() {
        return MoLiaoTaskManager.getInstance().isUserInfoTaskComplete();
    }

    public Single<MoLiaoCertifyTaskInfoBean> getCertifyTaskInfo() {
        return MoLiaoTaskManager.getInstance().getCertifyTaskInfo();
    }

    public Single<Optional<MoLiaoTaskRegisterInfo>> getRegisterInfo() {
        return MoLiaoTaskManager.getInstance().getRegisterInfo();
    }

    public Single<MoLiaoTaskRewardInfo> receiveRegisterAward() {
        return MoLiaoTaskManager.getInstance().receiveRegisterAward();
    }

    public Single<ListV2Bean.TaskBean> getTaskInfo(long id){
        return MoLiaoTaskManager.getInstance().getTaskInfo(id);
    }

    /**
     * True when the last recorded showing falls on a different day than now, as judged by
     * TimeUtil.isSameDay. Call setSignInfoShowed after displaying, otherwise this keeps returning
     * true all day.
     */
    public boolean shouldShowSignInfo() {
        long lastShowSignTime = UserSettingInfoProxy.getInstance().getLastShowSignTime();
        long now = System.currentTimeMillis();
        boolean sameDay = TimeUtil.isSameDay(now, lastShowSignTime);
        return !sameDay;
    }

    public void setSignInfoShowed() {
        UserSettingInfoProxy.getInstance().setLastShowSignTime(System.currentTimeMillis());
    }

    public Single<SignInfoBean> getSignInfo() {
        return MoLiaoTaskManager.getInstance().getSignInfo();
    }

    public Single<Optional<SignInBean>> signIn() {
        return MoLiaoTaskManager.getInstance().signIn();
    }

    /**
     * A conversation not found locally counts as tip not closed, so the tip is shown.
     */
    public Single<Boolean> isChatVideoTipClosed(long userId) {
        return ConversationProxy.getInstance().getById(IDConverterUtil.getIMConversationIdByUserId(userId))
                .map(conversation -> {
                    if (conversation.isPresent()) {
                        return conversation.get().isVideoTipClosed();
                    } else {
                        return false;
                    }
                });
    }

    public Single<Boolean> closeChatVideoTip(long userId) {
        return ConversationProxy.getInstance().setVideoTipClosed(IDConverterUtil.getIMConversationIdByUserId(userId), true);
    }

    /**
     * The exchange shop id comes from the config, preferring the local copy. It is sent as a
     * one-element list, and every goods entry returned is mapped in server order.
     */
    public Single<List<ExchangeShopItemBean>> getExchangeShopItems() {
        return getConfigPreferLocal().observeOn(AndroidSchedulers.mainThread())
                .flatMap(configBean -> {
                    return com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.Api.getGoods(Collections.singletonList(configBean.getExchangeShopId()))
                            .map(bean -> {
                                List<ExchangeShopItemBean> items = new ArrayList<>(bean.getGoods().length);
                                for (GoodsInfoBean goodsInfoBean : bean.getGoods()) {
                                    ExchangeShopItemBean item = new ExchangeShopItemBean();
                                    item.setId(goodsInfoBean.getId());
                                    item.setName(goodsInfoBean.getName());
                                    item.setIcon(goodsInfoBean.getIcon());
                                    item.setDesc(goodsInfoBean.getDesc());
                                    // The price is cast to long for ExchangeShopItemBean.
                                    item.setPrice(((long) goodsInfoBean.getPrice()));
                                    items.add(item);
                                }
                                return items;
                            });
                });
    }

    /**
     * Success always maps to true. A failed order surfaces as an error of the Single, never as
     * false.
     */
    public Single<Boolean> bugExchangeShopItem(long id) {
        return com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.Api.submitOrder(id, 1, null)
                .map(bean -> true);
    }

    public void setFateOpen(boolean open) {
        UserSettingInfoProxy.getInstance().setFateOpen(open);
    }

    public boolean isFateOpen() {
        return UserSettingInfoProxy.getInstance().isFateOpen();
    }

    public void setRecommendOpen(boolean open) {
        UserSettingInfoProxy.getInstance().setRecommendOpen(open);
    }

    public boolean isRecommendOpen() {
        return UserSettingInfoProxy.getInstance().isRecommendOpen();
    }

    public boolean isShowMyLevel() {
        return UserSettingInfoProxy.getInstance().isShowMyLevel();
    }

    /**
     * Maps any successful response to true. Failures come through as errors.
     */
    public Single<Boolean> setShowGuard(boolean showGuard) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.showGuard(showGuard)
                .map(optional -> true);
    }

    public Single<ShowGuardBean> getUserShowGuardSetting(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.showGuard(userId);
    }

    /**
     * Yields an empty item list unless fate is enabled, fate has not already been shown today, the
     * self user's gender is 1, and the server returns at least two users. The day is stamped only
     * after a non-empty list is built. The early empty returns and any failure leave the stamp
     * untouched, so a later call tries again the same day.
     */
    public Single<MoLiaoFateUsersBean> getFateUsers() {
        // The user preference is checked before any network work, so a disabled or already-shown
        // state costs no request.
        if (!isFateOpen() ||
                TimeUtil.isSameDay(UserSettingInfoProxy.getInstance().getLastShowFateTime(), System.currentTimeMillis())) {
            MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
            bean.setItems(Collections.emptyList());
            return Single.just(bean);
        }
        return SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(selfUser -> {
                    if (selfUser.getGender() != 1) {
                        MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
                        bean.setItems(Collections.emptyList());
                        return Single.just(bean);
                    } else {
                        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.fate()
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(userIds -> {
                                    // Fewer than two candidates counts as nothing to show. A
                                    // single user is dropped, not displayed.
                                    if (userIds.getUsers().size() < 2) {
                                        MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
                                        bean.setItems(Collections.emptyList());
                                        return Single.just(bean);
                                    } else {
                                        // Both lookups use the same id list, and the loop below
                                        // pairs them by index. Each result must keep the order and
                                        // length of userIds, or users and extend infos get
                                        // mismatched.
                                        return Single.zip(
                                                        UserRepository.getInstance().getUserInfosPreferLocal(userIds.getUsers()),
                                                        UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(userIds.getUsers()),
                                                        (users, extendInfos) -> new Object[]{users, extendInfos}
                                                )
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .map(params -> {
                                                    // Unchecked casts from the zip tuple. Index 0 is the
                                                    // users list and index 1 is the extend infos,
                                                    // matching the zipper above.
                                                    List<TUser> users = (List<TUser>) params[0];
                                                    List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) params[1];
                                                    List<MoLiaoFateUsersBean.ItemBean> items = new ArrayList<>(users.size());
                                                    for (int i = 0, length = users.size(); i < length; ++i) {
                                                        MoLiaoFateUsersBean.ItemBean item = new MoLiaoFateUsersBean.ItemBean();
                                                        item.setUser(users.get(i));
                                                        item.setUserExtend(extendInfos.get(i));
                                                        items.add(item);
                                                    }

                                                    MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
                                                    bean.setItems(items);

                                                    // Recorded here, after the list is assembled, so
                                                    // that shouldn't-show-again applies only once a real
                                                    // list has been handed back.
                                                    UserSettingInfoProxy.getInstance().setLastShowFateTime(System.currentTimeMillis());
                                                    return bean;
                                                });
                                    }
                                });
                    }
                });
    }

    public Single<UserInfoBean> getSelfInvitationCode() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.userInfo();
    }

    /**
     * The result is true on success. A rejected code arrives as an error, not false.
     */
    public Single<Boolean> bindCode(String code) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.bind(code).map(optional -> true);
    }

    public Single<ParentInfo> parentId(){
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.parentId();
    }

    /**
     * Overload that also sends the parent id and invite picture. As above, success maps to true
     * and failure is an error.
     */
    public Single<Boolean> bindCode(Integer parentId, String inviteCode, String invitePic){
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.bind(parentId,inviteCode,invitePic).map(optional -> true);
    }

    public Single<BindCodeListBean> getBindCodeApplyList(int pageNo, int pageSize){
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.getBindCodeApplyList(pageNo, pageSize);
    }

    /**
     * Amounts are taken from the server rows and users from the local lookup, paired by index. The
     * lookup must preserve order and length. An empty page skips it.
     */
    public Single<MoLiaoInvitationIncomeDetailBean> getInvitationIncomeDetail(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.incomeDetail(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(listBean -> {
                    if (listBean.getUsers().isEmpty()) {
                        MoLiaoInvitationIncomeDetailBean bean = new MoLiaoInvitationIncomeDetailBean();
                        bean.setItems(Collections.emptyList());
                        return Single.just(bean);
                    } else {
                        List<Long> userIds = new ArrayList<>(listBean.getUsers().size());
                        for (IncomeDetailBean.UserBean userBean : listBean.getUsers()) {
                            userIds.add(userBean.getUserId());
                        }
                        return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                                .map(users -> {
                                    List<MoLiaoInvitationIncomeDetailBean.ItemBean> items = new ArrayList<>(listBean.getUsers().size());

                                    for (int i = 0, size = listBean.getUsers().size(); i < size; ++i) {
                                        MoLiaoInvitationIncomeDetailBean.ItemBean item = new MoLiaoInvitationIncomeDetailBean.ItemBean();
                                        item.setUser(users.get(i));
                                        item.setAmount(listBean.getUsers().get(i).getAmount());
                                        items.add(item);
                                    }

                                    MoLiaoInvitationIncomeDetailBean bean = new MoLiaoInvitationIncomeDetailBean();
                                    bean.setItems(items);
                                    return bean;
                                });
                    }
                });
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.InfoBean> getInvitationCount() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.info();
    }

    /**
     * Paged by cursor rather than by page number. lastInviteId is passed through as given, and
     * being boxed it may be null. Each item keeps the server's invite id, which can serve as the
     * next cursor.
     */
    public Single<MoLiaoInvitationUserListBean> getInvitationUserList(Long lastInviteId, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.users(lastInviteId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(listBean -> {
                    if (listBean.getUsers().isEmpty()) {
                        MoLiaoInvitationUserListBean bean = new MoLiaoInvitationUserListBean();
                        bean.setItems(Collections.emptyList());
                        return Single.just(bean);
                    } else {
                        List<Long> userIds = new ArrayList<>(listBean.getUsers().size());
                        for (UsersBean.UserBean userBean : listBean.getUsers()) {
                            userIds.add(userBean.getUserId());
                        }
                        return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                                .map(users -> {
                                    List<MoLiaoInvitationUserListBean.ItemBean> items = new ArrayList<>(listBean.getUsers().size());

                                    // users.get(i) must correspond to listBean.getUsers().get(i).
                                    // The id and time come from the server row, the user from the
                                    // local lookup.
                                    for (int i = 0, size = listBean.getUsers().size(); i < size; ++i) {
                                        UsersBean.UserBean userBean = listBean.getUsers().get(i);
                                        MoLiaoInvitationUserListBean.ItemBean item = new MoLiaoInvitationUserListBean.ItemBean();
                                        item.setId(userBean.getId());
                                        item.setUser(users.get(i));
                                        item.setTime(userBean.getTime());
                                        items.add(item);
                                    }

                                    MoLiaoInvitationUserListBean bean = new MoLiaoInvitationUserListBean();
                                    bean.setItems(items);
                                    return bean;
                                });
                    }
                });
    }

    /**
     * Ranks are computed on the client from the page position, so pageNo must be 1-based and
     * pageSize must match the size the server used. For example, pageNo 3 with pageSize 20 gives
     * an offset of 40, so the first row is rank 41.
     */
    public Single<MoLiaoInvitationRewardListBean> getInvitationRewardRankList(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.rewardRankList(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .map(listBean -> {
                    if (listBean.getUsers().isEmpty()) {
                        MoLiaoInvitationRewardListBean bean = new MoLiaoInvitationRewardListBean();
                        bean.setItems(Collections.emptyList());
                        return bean;
                    } else {
                        // With pageNo 1 the offset is 0, so numbering starts at 1.
                        int rankOffset = (pageNo - 1) * pageSize;
                        List<MoLiaoInvitationRewardListBean.ItemBean> items = new ArrayList<>(listBean.getUsers().size());

                        for (int i = 0, size = listBean.getUsers().size(); i < size; ++i) {
                            RewardRankListBean.UserBean userBean = listBean.getUsers().get(i);
                            MoLiaoInvitationRewardListBean.ItemBean item = new MoLiaoInvitationRewardListBean.ItemBean();
                            item.setRank(rankOffset + i + 1);
                            item.setNickname(userBean.getNickname());
                            item.setPortrait(userBean.getPortrait());
                            item.setAmount(listBean.getUsers().get(i).getAmount());
                            items.add(item);
                        }

                        MoLiaoInvitationRewardListBean bean = new MoLiaoInvitationRewardListBean();
                        bean.setItems(items);
                        return bean;
                    }
                });
    }

    /**
     * Fetches the invitation code from the server on every call. The share URL is read from the
     * locally cached server config and the code is appended as a "code" query parameter. The
     * result is the configured URL followed by "?code=" and the code.
     */
    public Single<String> getInvitationShareUrl() {
        return getSelfInvitationCode()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    String shareUrl = CommonRepository.getInstance().getServerConfigFromLocal().getData().getShareUrl();
                    return shareUrl + "?code=" + bean.getCode();
                });
    }

}
