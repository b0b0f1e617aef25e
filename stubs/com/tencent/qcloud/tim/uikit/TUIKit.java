package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.evdarex.datacenter.IImSDK;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the chat UI library's entry point. init keeps the settings and the app's IM wrapper
// (through which the chat screen sends, reads and deletes) and passes each new IM message to the
// IM event listeners. The send interceptor sees every message the chat screen sends, and the chat
// listeners supply the app's own message items and holders.
public class TUIKit {
    private static Context sAppContext;
    private static TUIKitConfigs sConfigs;
    private static IImSDK sIMSDK;
    private static SendMessageInterceptor sSendMessageInterceptor;
    private static final List<IMEventListener> sIMEventListeners = new ArrayList<>();
    private static final List<TUIChatControllerListener> sChatListeners = new ArrayList<>();
    private static final V2TIMAdvancedMsgListener sMsgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            for (IMEventListener listener : getIMEventListeners()) {
                listener.onMessageReceived(msg);
            }
        }
    };

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs, IImSDK imSDK) {
        sAppContext = context.getApplicationContext();
        sConfigs = configs;
        sIMSDK = imSDK;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(sMsgListener);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(sMsgListener);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static TUIKitConfigs getConfigs() {
        if (sConfigs == null) {
            sConfigs = new TUIKitConfigs();
        }
        return sConfigs;
    }

    public static IImSDK getIMSDK() {
        return sIMSDK;
    }

    public static void addIMEventListener(IMEventListener listener) {
        sIMEventListeners.add(listener);
    }

    public static void removeIMEventListener(IMEventListener listener) {
        sIMEventListeners.remove(listener);
    }

    public static List<IMEventListener> getIMEventListeners() {
        return new ArrayList<>(sIMEventListeners);
    }

    public static void addChatListener(TUIChatControllerListener listener) {
        if (!sChatListeners.contains(listener)) {
            sChatListeners.add(listener);
        }
    }

    public static List<TUIChatControllerListener> getChatListeners() {
        return new ArrayList<>(sChatListeners);
    }

    public static void setSendMessageInterceptor(SendMessageInterceptor interceptor) {
        sSendMessageInterceptor = interceptor;
    }

    public static SendMessageInterceptor getSendMessageInterceptor() {
        return sSendMessageInterceptor;
    }

    /**
     * Asked before the chat screen sends a message; a result with a code other than 0 stops it.
     */
    public interface SendMessageInterceptor {
        InterceptResult intercept(boolean online, V2TIMMessage message, String receiver, String groupId,
                                  int sessionType, boolean onlineUserOnly);

        class InterceptResult {
            private final int code;
            private final String msg;

            public InterceptResult(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getCode() {
                return code;
            }

            public String getMsg() {
                return msg;
            }
        }
    }
}
