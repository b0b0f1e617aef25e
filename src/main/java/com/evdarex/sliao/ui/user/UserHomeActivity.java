/*
 * Profile home page for the user id passed in through createBundle. The header (avatar, display
 * name, chat number) is filled by a server request, and the body is a UserDataFragment for the
 * same id. Opening the page also reports a visit to that user, and only a failure of that report
 * is shown. The activity listens on the moments repository's event bus from onViewCreated until
 * onDestroyView and reloads the header whenever a moment is created or deleted. The chat button is
 * hidden when the id matches the locally cached self user.
 */
package com.evdarex.sliao.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MomentCreatedEvent;
import com.evdarex.datacenter.event.MomentDeletedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.MomentsRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A user's home page: avatar, name and id at the top, the profile data below, and a chat button
 * for other users. Opening it records a visit to the user. A moment created or deleted reloads the
 * user from the server.
 */
public class UserHomeActivity extends BaseActivity {
    /**
     * The class name prefixes the extra key so it cannot collide with other extras in the same
     * intent.
     */
    private static final String NAME = UserHomeActivity.class.getName();
    private static final String EXT_USER_ID = NAME + ".user_id";

    private long mUserId;
    private ImageView avatarIV;
    private TextView nameTV;
    private TextView idTV;

    /**
     * Callers build the launch extras here, so the key itself stays private to this class.
     */
    public static Bundle createBundle(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_USER_ID, userId);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // Without extras there is no user to show, so the screen closes.
        if (args == null) {
            finish();
            return;
        }
        // getLong returns 0 when the key is absent from a non-null bundle.
        mUserId = args.getLong(EXT_USER_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_home;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        avatarIV = findViewById(R.id.iv_avatar);
        nameTV = findViewById(R.id.tv_name);
        idTV = findViewById(R.id.tv_user_id);
        findViewById(R.id.iv_back).setOnClickListener((ThrottleClickListener) v -> finish());
        View chatBTN = findViewById(R.id.btn_chat);
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Hidden on the own profile; a null cached self leaves the button visible.
        chatBTN.setVisibility(self != null && self.getUserId() == mUserId ? View.GONE : View.VISIBLE);
        chatBTN.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toPrivateChat(this, mUserId, false));
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // already added, and replacing it again would throw that one away and build a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, UserDataFragment.newInstance(mUserId))
                    .commit();
        }
        // Pairs with the unregister in onDestroyView; the two @Subscribe methods receive events
        // only between these calls.
        MomentsRepository.getInstance().getEventBus().register(this);
        loadUser();
        // The visit result is ignored; only an error reaches the user, as a toast.
        MoLiaoRepository.getInstance().visitUser(mUserId)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> {
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        MomentsRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Runs on open and again after each moment event. Every call starts a new request, and each
     * response rewrites the same three views on the main thread.
     */
    private void loadUser() {
        UserRepository.getInstance().getUserInfoFromServer(mUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> {
                    ImageUtil.getInstance().loadAvatar(this, user.getPortrait(), avatarIV, null);
                    nameTV.setText(user.getShowName());
                    idTV.setText(user.getChatNo());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Delivered on the main thread, so loadUser can touch no state off it and is called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentCreated(MomentCreatedEvent event) {
        loadUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(MomentDeletedEvent event) {
        loadUser();
    }
}
