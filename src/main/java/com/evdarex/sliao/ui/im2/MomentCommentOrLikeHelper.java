package com.evdarex.sliao.ui.im2;

import com.evdarex.datacenter.notify.Constants;

/**
 * Helper of the notices that someone commented on or liked a moment ("content", "momentId"); a
 * tap opens the moment.
 */
public class MomentCommentOrLikeHelper extends NoticeHelper {
    private static MomentCommentOrLikeHelper sInstance;
    private MomentCommentOrLikeHelperListener mListener;

    private MomentCommentOrLikeHelper() {
        super(100007, Constants.TYPE_MO_LIAO_IM_COMMENT_MOMENT, Constants.TYPE_MO_LIAO_IM_LIKE_MOMENT);
    }

    public static MomentCommentOrLikeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MomentCommentOrLikeHelper();
        }
        return sInstance;
    }

    public void setListener(MomentCommentOrLikeHelperListener listener) {
        mListener = listener;
    }

    @Override
    protected void onClick(NoticeMessageInfo info) {
        if (mListener != null) {
            mListener.toMomentDetail(info.getLong("momentId"));
        }
    }

    public interface MomentCommentOrLikeHelperListener {
        void toMomentDetail(long momentId);
    }
}
