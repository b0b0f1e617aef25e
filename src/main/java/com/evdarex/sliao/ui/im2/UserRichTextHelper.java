package com.evdarex.sliao.ui.im2;

import android.net.Uri;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the invitation to certify as a real person; its link app://verify_center opens the
 * certification center.
 */
public class UserRichTextHelper extends NoticeHelper {
    private static UserRichTextHelper sInstance;
    private UserRichTextListener mListener;

    private UserRichTextHelper() {
        super(100011, Constants.TYPE_MO_LIAO_IM_REAL_PERSON_INVITE);
    }

    public static UserRichTextHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UserRichTextHelper();
        }
        return sInstance;
    }

    public void setListener(UserRichTextListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLink(NoticeMessageInfo info, Uri uri, String text) {
        if (mListener != null && "verify_center".equals(uri.getHost())) {
            mListener.toVerifyCenter();
        }
    }

    public interface UserRichTextListener {
        void toVerifyCenter();
    }
}
