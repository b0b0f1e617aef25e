/*
 * Each callback builds a message from the ids it was given and hands it to report(). report() logs
 * the message at error level under TAG. It then posts it to ICrashReport wrapped in an
 * IllegalStateException. Both services are looked up from CentralHub on every call rather than
 * kept in fields. No callback throws, so the caller carries on.
 */
package com.evdarex.common.services;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ICrashReport;
import com.evdarex.centralhub.services.IErrorHandler;
import com.evdarex.centralhub.services.ILogger;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

/**
 * Logs each unexpected state and sends it to the crash report as a caught exception; the app goes
 * on.
 */
public class ErrorHandlerImpl implements IErrorHandler {
    private static final String TAG = "ErrorHandlerImpl";

    private static ErrorHandlerImpl sInstance;

    private ErrorHandlerImpl() {

    }

    @NonNull
    public static ErrorHandlerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorHandlerImpl();
        }
        return sInstance;
    }

    @Override
    public void onGroupConversationGroupIdEmpty(@NonNull V2TIMConversation conversation) {
        report("Group conversation without group id: " + conversation.getConversationID());
    }

    @Override
    public void onC2CConversationUserIdEmpty(@NonNull V2TIMConversation conversation) {
        report("C2C conversation without user id: " + conversation.getConversationID());
    }

    @Override
    public void onPlayResSoundMediaPlayerNull(int resId) {
        report("No MediaPlayer for raw resource: " + resId);
    }

    @Override
    public void onPreviewWrongIndex(@NonNull List<?> list, int index) {
        // Example: index 5 in a list of 3 is reported as "Preview index 5 out of 3".
        report("Preview index " + index + " out of " + list.size());
    }

    @Override
    public void onMessageSenderEmpty(@NonNull V2TIMMessage message) {
        // A missing user or group id appears as "null" in the text, which is how Java string
        // concatenation prints null.
        report("Message without sender, user " + message.getUserID() + ", group " + message.getGroupID());
    }

    private void report(String message) {
        CentralHub.getService(ILogger.class).e(TAG, message);
        // The exception is created and never thrown; it only carries the message, with a stack
        // trace taken at this point.
        CentralHub.getService(ICrashReport.class).postCatchedException(new IllegalStateException(message));
    }
}
