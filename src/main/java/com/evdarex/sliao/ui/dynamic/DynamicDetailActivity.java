/*
 * Loads one moment by id and keeps its like flag and comment count in fields that updateViews
 * draws. The id comes from extras written by createBundle and read in initBeforeView.
 * onViewCreated shows defaults, registers on the moments event bus and requests the moment; the
 * reply fills name, text, like and count. After that the fields change only through bus events:
 * like events set the flag, comment and reply events move the count, and a delete for this id
 * closes the screen. The bus is left in onDestroyView, and requests are disposed at ON_DESTROY.
 */
package com.evdarex.sliao.ui.dynamic;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.CommentCreatedEvent;
import com.evdarex.datacenter.event.CommentDeletedEvent;
import com.evdarex.datacenter.event.MomentDeletedEvent;
import com.evdarex.datacenter.event.MomentLikeEvent;
import com.evdarex.datacenter.event.ReplyCreatedEvent;
import com.evdarex.datacenter.event.ReplyDeletedEvent;
import com.evdarex.datacenter.repository.MomentsRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.internal.functions.Functions;

/**
 * One moment from the server: its owner, text, like state (tapping it likes or unlikes) and
 * comment count, which follow the changes made elsewhere; the screen closes when the moment is
 * deleted.
 */
public class DynamicDetailActivity extends BaseActivity {
    private static final String NAME = DynamicDetailActivity.class.getName();
    /**
     * The class-name prefix keeps this key apart from other extras.
     */
    private static final String EXT_MOMENT_ID = NAME + ".moment_id";

    private long mMomentId;
    /**
     * Set only by the load reply and onMomentLike; like() sends its opposite without changing it.
     */
    private boolean mLike;
    private int mCommentNum;
    private TextView likeTV;
    private TextView commentTV;

    public static Bundle createBundle(long momentId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_MOMENT_ID, momentId);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Without extras the screen closes; extras lacking the key give id 0 from getLong.
        if (args == null) {
            finish();
            return;
        }
        mMomentId = args.getLong(EXT_MOMENT_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_dynamic_detail;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_dynamic_detail_title));
        likeTV = findViewById(R.id.tv_like);
        commentTV = findViewById(R.id.tv_comment_num);
        // Draws the defaults (not liked, 0 comments) before the load returns.
        updateViews();
        // Registered before the request, so events during loading already update the fields; the
        // reply then overwrites them with the server's values.
        MomentsRepository.getInstance().getEventBus().register(this);
        MomentsRepository.getInstance().getMoment(mMomentId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(moment -> {
                    ((TextView) findViewById(R.id.tv_name)).setText(moment.getUser().getNickName());
                    ((TextView) findViewById(R.id.tv_content)).setText(moment.getContent());
                    mLike = moment.isLike();
                    mCommentNum = moment.getCommentNum();
                    updateViews();
                    // The click is set only after loading, so a tap cannot send a like based on
                    // the default false.
                    likeTV.setOnClickListener(v -> like());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void like() {
        // Sends the opposite of the current flag and ignores the result. The screen changes only
        // when a MomentLikeEvent arrives; errors show a toast.
        MomentsRepository.getInstance().likeMoment(mMomentId, !mLike)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onViewCreated.
        MomentsRepository.getInstance().getEventBus().unregister(this);
    }

    private void updateViews() {
        likeTV.setSelected(mLike);
        likeTV.setText(mLike ? R.string.app_dynamic_liked : R.string.app_dynamic_like);
        commentTV.setText(I18nUtil.formatString(getString(R.string.app_dynamic_comment_num), mCommentNum));
    }

    private void addComments(long momentId, int delta) {
        if (momentId == mMomentId) {
            // Clamped at zero: with 0 shown, a delete gives max(0, -1) = 0.
            mCommentNum = Math.max(0, mCommentNum + delta);
            updateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(MomentDeletedEvent event) {
        if (event.getMomentId() == mMomentId) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentLike(MomentLikeEvent event) {
        if (event.getMomentId() == mMomentId) {
            mLike = event.getLike();
            updateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCreated(CommentCreatedEvent event) {
        addComments(event.getMomentId(), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDeleted(CommentDeletedEvent event) {
        addComments(event.getMomentId(), -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCreated(ReplyCreatedEvent event) {
        // Replies count into the same number as comments.
        addComments(event.getMomentId(), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyDeleted(ReplyDeletedEvent event) {
        addComments(event.getMomentId(), -1);
    }
}
