/*
 * Declares info and error toasts built from text or a string resource, plus one that shows a
 * Throwable.
 */
package com.evdarex.centralhub.services;

import androidx.annotation.StringRes;

public interface IToast {
    void toastInfo(String message);
    void toastInfo(@StringRes int resId);
    void toastError(String message);
    void toastError(@StringRes int resId);
    void toastThrowable(Throwable throwable);
}
