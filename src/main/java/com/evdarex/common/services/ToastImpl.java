/*
 * Shows info and error toasts through ToastManager and turns exceptions into user-facing error
 * messages. toastThrowable drops errors that should stay silent, picks a readable message, shows
 * it, and logs the exception through the ILogger service.
 */
package com.evdarex.common.services;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.common.R;
import com.evdarex.datacenter.db.DatabaseException;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.uikit.manager.ToastManager;

public class ToastImpl implements IToast {
    private static final String TAG = "ToastImpl";

    private static ToastImpl sInstance;

    private ToastImpl() {

    }

    @NonNull
    public static ToastImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ToastImpl();
        }
        return sInstance;
    }

    @Override
    public void toastInfo(String msg) {
        ToastManager.getInstance().toastInfo(msg);
    }

    @Override
    public void toastInfo(int resId) {
        ToastManager.getInstance().toastInfo(resId);
    }

    @Override
    public void toastError(String msg) {
        ToastManager.getInstance().toastError(msg);
    }

    @Override
    public void toastError(int resId) {
        ToastManager.getInstance().toastError(resId);
    }

    @Override
    public void toastThrowable(Throwable e) {
        // Database errors are dropped while no user is logged in, with no toast and no log entry.
        if (e instanceof DatabaseException && !VerifyRepository.getInstance().isLogined()) {
            return;
        }
        // The listed API codes return before the logging line, so they produce neither a toast nor
        // a log entry. Any other code falls through to the generic error toast.
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            // these error codes are not shown to the user
            switch (code) {
                case HttpResponseBaseBean.RESPONSE_CODE_IM_UNREAD_LIMITED:
                case HttpResponseBaseBean.RESPONSE_CODE_NEED_REAL_PERSON_VERIFY:
                case HttpResponseBaseBean.RESPONSE_CODE_NOT_ENOUGH_MONEY:
                case HttpResponseBaseBean.RESPONSE_CODE_NEED_CERTIFY:
                case HttpResponseBaseBean.RESPONSE_CODE_NEED_UPGRADE:
                case HttpResponseBaseBean.RESPONSE_CODE_IM_GREET_LIMITED:
                case HttpResponseBaseBean.RESPONSE_CODE_IM_VIDEO_CALL_REFUSED_LIMITED:
                case HttpResponseBaseBean.RESPONSE_CODE_NEED_CZ_CERTIFY:
                case HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED:
                case HttpResponseBaseBean.RESPONSE_CODE_TOKEN_NOT_EXIST:
                    return;
                default:
                    break;
            }
        }
        // Falls back to the common_failed string when the message is null or empty. For example, a
        // NullPointerException created without text shows that string instead of a blank toast.
        toastError(TextUtils.isEmpty(e.getLocalizedMessage()) ? Utils.getApp().getString(R.string.common_failed) : e.getLocalizedMessage());
        // Logs the raw localized message, which may be null, together with the full throwable.
        CentralHub.getService(ILogger.class).e(TAG, e.getLocalizedMessage(), e);
    }

}
