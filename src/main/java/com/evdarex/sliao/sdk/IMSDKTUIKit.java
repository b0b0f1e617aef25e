/*
 * Wraps the IM SDK's V2TIM managers as a single process-wide IImSDK. The constructor registers SDK
 * listeners once, so new messages, new or changed conversations and group member entries all flow
 * into the inherited notify methods. Send, local-insert and read-mark calls go straight to the SDK
 * message manager. Each of them gets a wrapping callback that notifies the inherited listeners
 * first and then forwards to the caller's callback, which may be null. Classification reads a
 * custom element's bytes as UTF-8 JSON and takes its integer "type"; both resolveMessageBrief and
 * isNotCareMessage build on that.
 */
package com.evdarex.sliao.sdk;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.IImSDK;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.im2.ChatController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's IM, over the IM SDK: login and logout of the session, sending and local storage of
 * messages, read marks, and what a message means to the app. A custom message carries the JSON of
 * a notify ({"type": Constants type, "time", "data"}). The SDK's new messages, changed
 * conversations and group arrivals are passed on to the IImSDK listeners.
 */
public class IMSDKTUIKit extends IImSDK {
    /**
     * The first getInstance call should come from one thread. There is no lock, and every instance
     * built registers its own set of SDK listeners.
     */
    private static IMSDKTUIKit sInstance;

    /**
     * Runs once per instance. The private constructor plus getInstance keep the listener
     * registration to a single set, so each SDK event is passed on exactly once.
     */
    private IMSDKTUIKit() {
        // Every incoming message is handed on unfiltered, whatever its element type, including the
        // unused custom type that isNotCareMessage flags.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                notifyMessageReceived(msg);
            }
        });
        // New and changed conversations take the same path, so listeners get one kind of refresh
        // carrying the affected conversation list either way.
        V2TIMManager.getConversationManager().addConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                notifyRefreshConversation(conversationList);
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                notifyRefreshConversation(conversationList);
            }
        });
        // Only member entry is overridden. Every other group event keeps V2TIMGroupListener's
        // default empty handler.
        V2TIMManager.getInstance().addGroupListener(new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                notifyMemberEnter(groupID, memberList);
            }
        });
    }

    public static IMSDKTUIKit getInstance() {
        if (sInstance == null) {
            sInstance = new IMSDKTUIKit();
            // The chat screens build the app's own message items through the chat controller.
            // Added once sInstance is set, as the controller's helpers use this instance.
            TUIKit.addChatListener(ChatController.getInstance());
        }
        return sInstance;
    }

    /**
     * Logs the user (IM id) into the IM; the IM service checks the signature with the app's server.
     */
    public Single<Boolean> login(String imUserId, String userSig) {
        // Returns a cold Single, so nothing reaches the SDK until subscription, and subscribeOn
        // makes that login call on the main thread. An SDK error code and description are wrapped
        // in ApiException, so callers handle an IM failure the same way as a server API error.
        return Single.<Boolean>create(emitter -> V2TIMManager.getInstance().login(imUserId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(true);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new ApiException(code, desc));
            }
        })).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mirrors login: subscribing starts the SDK logout on the main thread, emits true on success,
     * and wraps an SDK error in ApiException.
     */
    public Single<Boolean> logout() {
        return Single.<Boolean>create(emitter -> V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                emitter.onSuccess(true);
            }

            @Override
            public void onError(int code, String desc) {
                emitter.onError(new ApiException(code, desc));
            }
        })).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * There is no offline push here, so a sent message carries no push text.
     */
    @Override
    public V2TIMOfflinePushInfo generateOfflinePushInfo(String uidOrGid, boolean isGroup, V2TIMMessage msg, String content) {
        // A fresh, empty object rather than null, whatever the target, message or content passed
        // in.
        return new V2TIMOfflinePushInfo();
    }

    /**
     * The one-line text of a message in lists and banners: a text as it is, other kinds in brackets.
     */
    @Override
    public CharSequence resolveMessageBrief(V2TIMMessage msg) {
        // Dispatches on the element type, and custom elements are classified further by their JSON
        // type. Example: an image message gives the image string, and a custom message whose JSON
        // type equals TYPE_MO_LIAO_IM_PAY gives the notice string.
        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                // A text element is returned unchanged, so a long text is not shortened here.
                return msg.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return brief(R.string.app_start_im_brief_image);
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return brief(R.string.app_start_im_brief_voice);
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                // An unparsable or untyped custom payload resolves to null, which
                // resolveCustomBrief maps to the generic message string.
                return resolveCustomBrief(resolveMessageCustomType(msg));
            default:
                return brief(R.string.app_start_im_brief_message);
        }
    }

    /**
     * Maps a notify type to one of the brief strings. Null and any type not listed fall back to
     * the generic message text. Voice and image greetings reuse the plain voice and image strings,
     * so they read like ordinary media.
     */
    private static CharSequence resolveCustomBrief(Integer type) {
        if (type == null) {
            return brief(R.string.app_start_im_brief_message);
        }
        // Switching on an Integer unboxes it, so the null check above is what keeps a missing type
        // from throwing NullPointerException.
        switch (type) {
            case Constants.TYPE_MO_LIAO_IM_GIFT_RECEIVED:
            case Constants.TYPE_MO_LIAO_IM_GIFT_SENT:
            case Constants.TYPE_MO_LIAO_IM_GROUP_GIFT_SENT:
            case Constants.TYPE_MO_LIAO_IM_SEND_GIFT_TIP:
                return brief(R.string.app_start_im_brief_gift);
            case Constants.TYPE_MO_LIAO_IM_CALL_CANCELED:
            case Constants.TYPE_MO_LIAO_IM_CALL_FINISHED:
            case Constants.TYPE_MO_LIAO_IM_CALL_TIMEOUT:
            case Constants.TYPE_MO_LIAO_IM_CALL_REFUSED:
                return brief(R.string.app_start_im_brief_call);
            case Constants.TYPE_MO_LIAO_IM_HEARTBEAT:
            case Constants.TYPE_MO_LIAO_IM_HEARTBEAT_GIFT_PRE_SENT:
                return brief(R.string.app_start_im_brief_heartbeat);
            case Constants.TYPE_MO_LIAO_IM_STICKER:
                return brief(R.string.app_start_im_brief_sticker);
            case Constants.TYPE_MO_LIAO_IM_GREETING_TEXT:
                return brief(R.string.app_start_im_brief_greeting);
            case Constants.TYPE_MO_LIAO_IM_GREETING_AUDIO:
                return brief(R.string.app_start_im_brief_voice);
            case Constants.TYPE_MO_LIAO_IM_GREETING_IMAGE:
                return brief(R.string.app_start_im_brief_image);
            case Constants.TYPE_MO_LIAO_IM_COMMENT_MOMENT:
            case Constants.TYPE_MO_LIAO_IM_LIKE_MOMENT:
                return brief(R.string.app_start_im_brief_moment);
            case Constants.TYPE_MO_LIAO_IM_PAY:
            case Constants.TYPE_MO_LIAO_IM_INCOME:
            case Constants.TYPE_MO_LIAO_IM_TASK_REWARD:
            case Constants.TYPE_MO_LIAO_IM_SYSTEM_TIP_RICH_TEXT:
            case Constants.TYPE_MO_LIAO_IM_GROUP_MUTE:
                return brief(R.string.app_start_im_brief_notice);
            default:
                return brief(R.string.app_start_im_brief_message);
        }
    }

    /**
     * Looks the string up through the application context, so it needs no activity at hand.
     */
    private static String brief(int resId) {
        return Utils.getApp().getString(resId);
    }

    /**
     * The notify type of a custom message; null for another kind or a payload without a type.
     */
    @Override
    public Integer resolveMessageCustomType(V2TIMMessage msg) {
        // Any non-custom element, or a custom element without data, returns here before any
        // parsing.
        if (msg.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM || msg.getCustomElem() == null
                || msg.getCustomElem().getData() == null) {
            return null;
        }
        try {
            // The bytes are decoded as UTF-8 and must form a JSON object; a top-level array or
            // primitive makes getAsJsonObject throw. Example: the payload {"type": 12, "time": …,
            // "data": …} yields 12.
            JsonObject json = JsonParser.parseString(new String(msg.getCustomElem().getData(), StandardCharsets.UTF_8)).getAsJsonObject();
            // A present but non-numeric type, such as "gift", makes getAsInt throw
            // NumberFormatException.
            return json.has("type") ? json.get("type").getAsInt() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A message only made to create a conversation (MoLiaoIMUnusedNotify) is no message to show.
     */
    @Override
    public boolean isNotCareMessage(V2TIMMessage msg) {
        // Non-custom and unparsable messages give null here, so they always count as messages to
        // show.
        Integer type = resolveMessageCustomType(msg);
        // Compares only after the null check, by unboxing the Integer against the int constant, so
        // no boxed-identity comparison happens.
        return type != null && type == Constants.TYPE_MO_LIAO_IM_UNUSED;
    }

    @Override
    public String insertC2CMessageToLocalStorage(V2TIMMessage msg, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        // Returns the id the SDK assigns to the inserted message. The wrapped callback reports the
        // insert to the listeners only once the SDK confirms it.
        return V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(msg, userID, sender, inserted(callback));
    }

    @Override
    public String insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        // Same flow as the C2C insert, against a group conversation.
        return V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(msg, groupID, sender, inserted(callback));
    }

    /**
     * Tells the listeners of an inserted message before the caller.
     */
    private V2TIMValueCallback<V2TIMMessage> inserted(V2TIMValueCallback<V2TIMMessage> callback) {
        // Listeners hear only of successful inserts. An error reaches just the caller, and with a
        // null callback the outcome is dropped.
        return new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                notifyMessageInserted(message);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        };
    }

    @Override
    public void deleteMessageFromLocalStorage(V2TIMMessage msg, V2TIMCallback callback) {
        V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(msg, callback);
    }

    /**
     * Tells the listeners of a sent message before the caller.
     */
    @Override
    public String sendMessage(V2TIMMessage msg, String userID, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // The wrapper forwards progress untouched. On success it notifies the listeners, with
        // false and null as the extra arguments, before calling the caller's onSuccess. A failure
        // reaches only the caller.
        return V2TIMManager.getMessageManager().sendMessage(msg, userID, groupID, priority, onlineUserOnly, offlinePushInfo,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        notifyMessageSend(message, false, null);
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            callback.onError(code, desc);
                        }
                    }
                });
    }

    @Override
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        // Listeners learn the conversation with userID is read only after the SDK confirms the
        // mark.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, read(callback, () -> notifyC2CMessageReaded(userID)));
    }

    @Override
    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        // Same as the C2C read mark, keyed by the group id.
        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, read(callback, () -> notifyGroupMessageReaded(groupID)));
    }

    /**
     * Shared by both read marks. On success, notify runs before the caller's onSuccess; on error,
     * notify never runs and only the caller hears of it.
     */
    private static V2TIMCallback read(V2TIMCallback callback, Runnable notify) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                notify.run();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        };
    }
}
