/*
 * Implements IRouter as a process-wide singleton that turns navigation requests into Intents for
 * the app's screens. Most methods build an extras Bundle, from the target screen's createBundle or
 * from the EXT_ keys, and pass it through intent and start. Those two helpers fall back to the
 * application context with FLAG_ACTIVITY_NEW_TASK when no activity is given. The login and main
 * entry points clear the whole task so their screen is the only one left, while backToMain reuses
 * the MainActivity already in the task. External URLs are first checked for an app that can handle
 * them, and a toast is shown when there is none.
 */
package com.evdarex.sliao.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IRouter;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.SplashActivity;
import com.evdarex.sliao.ui.beauty.BeautyPreviewActivity;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.sliao.ui.call.view.CallVoiceRoomActivity;
import com.evdarex.sliao.ui.call.view.VideoMatchActivity;
import com.evdarex.sliao.ui.call.view.VoiceMatchActivity;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;
import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;
import com.evdarex.sliao.ui.home.HomeRankListActivity;
import com.evdarex.sliao.ui.home.RoomUserScreenActivity;
import com.evdarex.sliao.ui.home.VideoPlayerDetailedActivity;
import com.evdarex.sliao.ui.home.bean.HomeScreenBean;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.GreetConversationsActivity;
import com.evdarex.sliao.ui.message.MessageHelpActivity;
import com.evdarex.sliao.ui.message.MessageNoticeActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.message.SquareChatActivity;
import com.evdarex.sliao.ui.message.ViolationUserListActivity;
import com.evdarex.sliao.ui.message.family.FamilyChatActivity;
import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;
import com.evdarex.sliao.ui.mine.AccountSettingsActivity;
import com.evdarex.sliao.ui.mine.AuthenticationActivity;
import com.evdarex.sliao.ui.mine.BagDetailActivity;
import com.evdarex.sliao.ui.mine.CoinDetailActivity;
import com.evdarex.sliao.ui.mine.CoinExchangeActivity;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.mine.FansFollowActivity;
import com.evdarex.sliao.ui.mine.GreetSettingActivity;
import com.evdarex.sliao.ui.mine.GuardianActivity;
import com.evdarex.sliao.ui.mine.MatchRecordActivity;
import com.evdarex.sliao.ui.mine.ModifyCommonActivity;
import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyBackpackActivity;
import com.evdarex.sliao.ui.mine.MyBindCodeListActivity;
import com.evdarex.sliao.ui.mine.MyIncomeActivity;
import com.evdarex.sliao.ui.mine.MyLevelActivity;
import com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyVipActivity;
import com.evdarex.sliao.ui.mine.MyVisitorListActivity;
import com.evdarex.sliao.ui.mine.NewMessageSettingsActivity;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.sliao.ui.mine.ReportActivity;
import com.evdarex.sliao.ui.mine.UserShareActivity;
import com.evdarex.sliao.ui.mine.UserUploadVideoActivity;
import com.evdarex.sliao.ui.mine.VoiceIdentifyActivity;
import com.evdarex.sliao.ui.mine.WechatSettingActivity;
import com.evdarex.sliao.ui.mine.WxBuyDetailActivity;
import com.evdarex.sliao.ui.room.games.egg.RoomGoldenEggActivity;
import com.evdarex.sliao.ui.user.UserAlbumEditActivity;
import com.evdarex.sliao.ui.user.UserBaseInformationActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.verify.ForgetPasswordActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.verify.LoginCodeActivity;
import com.evdarex.sliao.ui.verify.LoginPhoneAndPasswordActivity;
import com.evdarex.sliao.ui.verify.LoginSetSexActivity;
import com.evdarex.sliao.ui.verify.TeenCloseActivity;
import com.evdarex.sliao.ui.web.WebActivity;

/**
 * Opens the app's screens (IRouter). Each screen gets the extras it reads, through its own
 * createBundle where it has one.
 * <p>
 * Screens without a createBundle read their extras under the EXT_ keys below.
 */
public class RouterImpl implements IRouter {
    /**
     * long: the user the screen is about.
     */
    public static final String EXT_USER_ID = "user_id";
    /**
     * int: which page or kind the screen opens with (its meaning is given at each method).
     */
    public static final String EXT_TYPE = "type";
    /**
     * int, put by toMatchRecord: the self user's gender as the caller gives it.
     */
    public static final String EXT_GENDER = "gender";
    /**
     * String, put by toModifyCommonActivity: the title the edit screen shows.
     */
    public static final String EXT_TITLE = "title";
    /**
     * String, put by toModifyCommonActivity: the current text to be edited.
     */
    public static final String EXT_CONTENT = "content";
    /**
     * String: the IM group id of the world chat.
     */
    public static final String EXT_GROUP_ID = "group_id";
    /**
     * boolean: matching starts at once.
     */
    public static final String EXT_AUTO_START = "auto_start";
    /**
     * boolean: the game is opened inside a room.
     */
    public static final String EXT_IS_IN_ROOM = "is_in_room";
    /**
     * Parcelable: the video to play (ui.common.model.VideoPlayerBean).
     */
    public static final String EXT_VIDEO = "video";

    /**
     * The coin of the wallet's record (CoinDetailActivity): the income.
     */
    private static final int COIN_ID_INCOME = 2;

    /**
     * Lazily created, with no lock. The router keeps no state of its own, so a second instance
     * from a racing first call would behave identically.
     */
    private static RouterImpl sInstance;

    private RouterImpl() {
    }

    public static RouterImpl getInstance() {
        if (sInstance == null) {
            sInstance = new RouterImpl();
        }
        return sInstance;
    }

    /**
     * Builds an explicit intent from the activity or, when it is null, from the application
     * context. Null extras leave the intent with no extras at all rather than an empty bundle.
     */
    private static Intent intent(@Nullable Activity activity, Class<? extends Activity> target, @Nullable Bundle extras) {
        Intent intent = new Intent(context(activity), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * The top activity may be gone (callers pass ActivityUtils.getTopActivity()): the app then
     * starts the screen in a new task.
     */
    private static Context context(@Nullable Activity activity) {
        return activity != null ? activity : Utils.getApp();
    }

    /**
     * A non-activity context has no task to place the new screen in, so FLAG_ACTIVITY_NEW_TASK is
     * required there, and startActivity from the application context would otherwise throw. With
     * an activity, the screen joins that activity's task.
     */
    private static void start(@Nullable Activity activity, Intent intent) {
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context(activity).startActivity(intent);
    }

    /**
     * The form most navigation methods use: build the explicit intent and start it with the same
     * null-activity handling.
     */
    private static void start(@Nullable Activity activity, Class<? extends Activity> target, @Nullable Bundle extras) {
        start(activity, intent(activity, target, extras));
    }

    /**
     * Single-entry bundles for the shared EXT_ keys, so each key always carries the same type: a
     * long user id, an int type, or a boolean flag.
     */
    private static Bundle userBundle(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_USER_ID, userId);
        return bundle;
    }

    private static Bundle typeBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_TYPE, type);
        return bundle;
    }

    private static Bundle flagBundle(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        return bundle;
    }

    // ---- start and login ----

    @Override
    public void toSplash(Activity activity) {
        // No extras and no extra flags, so the splash screen is placed on top of the current task.
        start(activity, SplashActivity.class, null);
    }

    @Override
    public void toLogin(Activity activity) {
        // Delegates with null data, so the login screen opens without a forbidden-login reason.
        toLogin(activity, null);
    }

    /**
     * The login screen as the only screen left; data: why the account may not log in, or null.
     */
    public void toLogin(Activity activity, @Nullable LoginForbiddenException.Data data) {
        Intent intent = intent(activity, LoginActivity.class, LoginActivity.createBundle(false, data));
        // NEW_TASK together with CLEAR_TASK finishes every screen of the existing task before
        // login starts, so back cannot return into the old session. CLEAR_TASK takes effect only
        // when NEW_TASK is also set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(activity, intent);
    }

    public void toLoginPhoneAndPasswordActivity(Activity activity, boolean isPasswordLogin) {
        start(activity, LoginPhoneAndPasswordActivity.class, LoginPhoneAndPasswordActivity.createBundle(isPasswordLogin));
    }

    /**
     * The SMS code entry for the phone the code was sent to.
     */
    public void toLoginCode(Activity activity, String phone) {
        start(activity, LoginCodeActivity.class, LoginCodeActivity.createBundle(phone));
    }

    public void toLoginSetSex(Activity activity) {
        // Without extras the set-sex screen starts empty, unlike the overload below that pre-fills
        // it from a profile.
        start(activity, LoginSetSexActivity.class, null);
    }

    /**
     * The set-sex screen filled in from a third-party profile; gender: 1, 0, or 2 for unknown.
     */
    public void toLoginSetSex(Activity activity, int gender, String nickname, String avatar) {
        start(activity, LoginSetSexActivity.class, LoginSetSexActivity.createBundle(gender, nickname, avatar));
    }

    public void toForgetPassword(Activity activity) {
        start(activity, ForgetPasswordActivity.class, null);
    }

    public void toTeenClose(Activity activity) {
        start(activity, TeenCloseActivity.class, null);
    }

    // ---- main ----

    /**
     * The main screen as the only screen left (after a login); showTeen: offer the teen mode.
     */
    public void toMain(Activity activity, boolean showTeen) {
        // Passes -1 for both index arguments of createBundle, the same value backToMain uses by
        // default for the tab.
        Intent intent = intent(activity, MainActivity.class, MainActivity.createBundle(showTeen, -1, -1));
        // Uses the same task-clearing pair as toLogin, so after a login the main screen is the
        // only one and back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(activity, intent);
    }

    public void backToMain(Activity activity) {
        // With -1, only the screens above the main screen are closed.
        backToMain(activity, -1);
    }

    /**
     * Back to the main screen below, closing the screens above it; pageIndex: the tab to show, -1
     * for the one shown.
     */
    public void backToMain(Activity activity, int pageIndex) {
        Intent intent = intent(activity, MainActivity.class, MainActivity.createBundle(false, pageIndex, -1));
        // CLEAR_TOP finishes the activities above an existing MainActivity. SINGLE_TOP makes that
        // instance receive the intent in onNewIntent instead of being recreated, so its state
        // survives. With no MainActivity in the task, a new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(activity, intent);
    }

    // ---- web ----

    public void toWeb(Activity activity, String url) {
        // Passes a null title through to WebActivity.createBundle.
        toWeb(activity, url, null);
    }

    public void toWeb(Activity activity, String url, @Nullable String title) {
        start(activity, WebActivity.class, WebActivity.createBundle(url, title));
    }

    /**
     * The page in the device's browser.
     */
    public void toExternalWeb(Activity activity, String url) {
        // An implicit ACTION_VIEW intent. The URL string is parsed as given, with no scheme check
        // here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity is null when no installed app handles the URI, for instance a string
        // without a usable scheme. Starting the intent anyway would throw
        // ActivityNotFoundException, so a toast is shown and nothing starts.
        if (intent.resolveActivity(context(activity).getPackageManager()) == null) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_start_route_unavailable);
            return;
        }
        // Goes through start, so with no activity it also gets FLAG_ACTIVITY_NEW_TASK.
        start(activity, intent);
    }

    // ---- chat and calls ----

    public void toPrivateChat(Activity activity, long userId, boolean isShowSendGift) {
        start(activity, PrivateChatActivity.class, PrivateChatActivity.createBundle(userId, isShowSendGift));
    }

    public void toMessageHelpActivity(Activity activity) {
        start(activity, MessageHelpActivity.class, null);
    }

    public void toFamilyChatActivity(Activity activity, long groupId, String name) {
        start(activity, FamilyChatActivity.class, FamilyChatActivity.createBundle(groupId, name));
    }

    public void toHomeFamily(Activity activity) {
        start(activity, HomeFamilyActivity.class, null);
    }

    /**
     * fromType: 0 a match, 1 from a chat, 2 a recommended call; userType: 0 a user, 1 a robot;
     * isCallOther: the self user calls.
     */
    public void toCallVideoRoom(Activity activity, TUser user, int fromType, int userType, boolean isCallOther) {
        start(activity, CallVideoRoomActivity.class, CallVideoRoomActivity.createBundle(user, fromType, userType, isCallOther));
    }

    public void toCallVoiceRoom(Activity activity, TUser user, int fromType, int userType, boolean isCallOther) {
        // Takes the same four values as toCallVideoRoom; only the target activity differs.
        start(activity, CallVoiceRoomActivity.class, CallVoiceRoomActivity.createBundle(user, fromType, userType, isCallOther));
    }

    public void toBeautyPreview(Activity activity) {
        start(activity, BeautyPreviewActivity.class, null);
    }

    // ---- users ----

    public void toUserHomeActivity(Activity activity, long userId) {
        start(activity, UserHomeActivity.class, UserHomeActivity.createBundle(userId));
    }

    public void toUserEditInformation(Activity activity) {
        start(activity, EditInformationActivity.class, null);
    }

    /**
     * The search screen; its result comes back to the activity under requestCode.
     */
    public void toRoomUserScreenActivity(Activity activity, int requestCode, HomeScreenBean searchInfo) {
        // Unlike the other methods, this calls startActivityForResult on the activity itself, so
        // activity must not be null. The context fallback in intent() does not cover this call,
        // and the result only comes back to a real activity.
        activity.startActivityForResult(intent(activity, RoomUserScreenActivity.class, RoomUserScreenActivity.createBundle(searchInfo)), requestCode);
    }

    /**
     * type: 0 the chums (close friends), 1 the follows, 2 the fans.
     */
    public void toFansFollow(Activity activity, int type) {
        start(activity, FansFollowActivity.class, FansFollowActivity.createBundle(type));
    }

    public void toMyVisitorListActivity(Activity activity) {
        start(activity, MyVisitorListActivity.class, null);
    }

    public void toDynamicDetailActivity(Activity activity, long momentId, boolean isShowComment) {
        start(activity, DynamicDetailActivity.class, DynamicDetailActivity.createBundle(momentId));
    }

    // ---- mine ----

    public void toSetting(Activity activity) {
        start(activity, AccountSettingsActivity.class, null);
    }

    public void toMyVipActivity(Activity activity) {
        start(activity, MyVipActivity.class, null);
    }

    public void toUserTaskActivity(Activity activity) {
        start(activity, UserTaskActivity.class, null);
    }

    public void toMyWallet(Activity activity) {
        start(activity, MyIncomeActivity.class, null);
    }

    /**
     * The record of the wallet's income.
     */
    public void toLiaoCoinDetail(Activity activity) {
        // The title is read from resources through the activity, or the application context when
        // the activity is null, and is passed along with COIN_ID_INCOME (2).
        start(activity, CoinDetailActivity.class, CoinDetailActivity.createBundle(COIN_ID_INCOME, context(activity).getString(R.string.app_start_coin_detail_title)));
    }

    public void toMyBackpack(Activity activity) {
        start(activity, MyBackpackActivity.class, null);
    }

    public void toBagDetail(Activity activity) {
        start(activity, BagDetailActivity.class, null);
    }

    public void toMyBindCodeListActivity(Activity activity) {
        start(activity, MyBindCodeListActivity.class, null);
    }

    public void toWechatSetting(Activity activity) {
        start(activity, WechatSettingActivity.class, null);
    }

    /**
     * Static, unlike its neighbours, so it can be called without getInstance. It uses only the
     * static helpers.
     */
    public static void toWxBuyDetailActivity(Activity activity) {
        start(activity, WxBuyDetailActivity.class, null);
    }

    public void toUserUploadVideoActivity(Activity activity, boolean isOpen) {
        start(activity, UserUploadVideoActivity.class, UserUploadVideoActivity.createBundle(isOpen));
    }

    /**
     * The real-name certification; charge: only the name and ID number (to take money out).
     */
    public void toAuthentication(Activity activity, boolean charge) {
        start(activity, AuthenticationActivity.class, AuthenticationActivity.createBundle(charge));
    }

    public void toAuthentication(Activity activity) {
        // Defaults to the full certification, with charge false.
        toAuthentication(activity, false);
    }

    // ---- screens reading the EXT_ keys ----

    /**
     * userId: the user a recharge is for (e.g. the other side of a call), or null.
     */
    public void toMineRecharge(Activity activity, @Nullable Long userId) {
        // A null userId starts RechargeActivity with no extras at all, so the screen finds no
        // EXT_USER_ID. Otherwise the Long is unboxed into a long value.
        start(activity, RechargeActivity.class, userId == null ? null : userBundle(userId));
    }

    public void toCoinExchangeActivity(Activity activity) {
        start(activity, CoinExchangeActivity.class, null);
    }

    /**
     * type (EXT_TYPE): 0 the wealth level, 1 the charm level.
     */
    public void toMyLevel(Activity activity, int type) {
        // Example: toMyLevel(a, 1) puts EXT_TYPE = 1 and opens the charm level.
        start(activity, MyLevelActivity.class, typeBundle(type));
    }

    public void toMyAuthenticationActivity(Activity activity) {
        start(activity, MyAuthenticationActivity.class, null);
    }

    public void toMyRealAuthenticationActivity(Activity activity) {
        start(activity, MyRealAuthenticationActivity.class, null);
    }

    public void toVoiceIdentify(Activity activity) {
        start(activity, VoiceIdentifyActivity.class, null);
    }

    public void toGreetSetting(Activity activity) {
        start(activity, GreetSettingActivity.class, null);
    }

    public void toNewMessageSettingsActivity(Activity activity) {
        start(activity, NewMessageSettingsActivity.class, null);
    }

    public void toGuardianActivity(Activity activity) {
        start(activity, GuardianActivity.class, null);
    }

    public void toUserShareActivity(Activity activity) {
        start(activity, UserShareActivity.class, null);
    }

    /**
     * gender (EXT_GENDER): the self user's gender.
     */
    public void toMatchRecord(Activity activity, int gender) {
        // Built by hand, as the helpers cover no int key other than EXT_TYPE.
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_GENDER, gender);
        start(activity, MatchRecordActivity.class, bundle);
    }

    /**
     * Edits one text of the profile; type (EXT_TYPE): 0 the nickname, 1 the signature; EXT_TITLE,
     * EXT_CONTENT: the title and the text as it is.
     */
    public void toModifyCommonActivity(Activity activity, int type, String title, String content) {
        // Starts from typeBundle and adds the two strings. A null title or content is stored as
        // null and read back as null.
        Bundle bundle = typeBundle(type);
        bundle.putString(EXT_TITLE, title);
        bundle.putString(EXT_CONTENT, content);
        start(activity, ModifyCommonActivity.class, bundle);
    }

    public void toReport(Activity activity, long userId) {
        // The report, album-edit and base-information screens each get only EXT_USER_ID, as a
        // long.
        start(activity, ReportActivity.class, userBundle(userId));
    }

    public void toUserAlbumEditActivity(Activity activity, long userId) {
        start(activity, UserAlbumEditActivity.class, userBundle(userId));
    }

    public void toUserBaseInformationActivity(Activity activity, long userId) {
        start(activity, UserBaseInformationActivity.class, userBundle(userId));
    }

    /**
     * type (EXT_TYPE): the rank shown first, 0 the wealth rank.
     */
    public void toHomeRankList(Activity activity, int type) {
        start(activity, HomeRankListActivity.class, typeBundle(type));
    }

    /**
     * video (EXT_VIDEO): a ui.common.model.VideoPlayerBean.
     */
    public void toVideoPlayerDetailedActivity(Activity activity, Parcelable video) {
        Bundle bundle = new Bundle();
        // The bundle holds the object as a Parcelable. Crossing to the new activity parcels it, so
        // the screen receives a copy rather than the caller's object.
        bundle.putParcelable(EXT_VIDEO, video);
        start(activity, VideoPlayerDetailedActivity.class, bundle);
    }

    public void toVideoMatchActivity(Activity activity, boolean autoStart) {
        // The flag is always written, true or false, so a match screen opened here never finds
        // EXT_AUTO_START missing.
        start(activity, VideoMatchActivity.class, flagBundle(EXT_AUTO_START, autoStart));
    }

    public void toVoiceMatchActivity(Activity activity, boolean autoStart) {
        start(activity, VoiceMatchActivity.class, flagBundle(EXT_AUTO_START, autoStart));
    }

    public void toRoomGoldenEgg(Activity activity, boolean isInRoom) {
        // EXT_IS_IN_ROOM is always written here, true or false.
        start(activity, RoomGoldenEggActivity.class, flagBundle(EXT_IS_IN_ROOM, isInRoom));
    }

    public void toMessageNotice(Activity activity) {
        start(activity, MessageNoticeActivity.class, null);
    }

    public void toGreetConversations(Activity activity) {
        start(activity, GreetConversationsActivity.class, null);
    }

    /**
     * groupId (EXT_GROUP_ID): the IM group of the world chat, joined before.
     */
    public void toSquareChatActivity(Activity activity, String groupId) {
        Bundle bundle = new Bundle();
        // Stored as a String under EXT_GROUP_ID, unlike the long group id FamilyChatActivity gets
        // through its createBundle.
        bundle.putString(EXT_GROUP_ID, groupId);
        start(activity, SquareChatActivity.class, bundle);
    }

    public void toViolationUserListActivity(Activity activity) {
        start(activity, ViolationUserListActivity.class, null);
    }

    public void toDynamicReleaseActivity(Activity activity) {
        // Opens the release screen on top of the current task with no extras or extra flags.
        start(activity, DynamicReleaseActivity.class, null);
    }
}
