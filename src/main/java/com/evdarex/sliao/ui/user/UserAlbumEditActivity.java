/*
 * Shows up to two album tiles in a three-column grid, the user's avatar and the introduction
 * video, built by zipping the server user info with the video info. Tapping a tile opens
 * CustomGPreviewActivity at that tile, with CustomPhotoFragment pages. When the viewed user is the
 * self user, the title bar action picks one image, uploads it, sets its url as the avatar and
 * loads the album again. Each request is disposed on destroy.
 */
package com.evdarex.sliao.ui.user;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.common.utils.IPictureSelectorPermissionUtils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoUserVideoInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.common.CustomPhotoFragment;
import com.evdarex.sliao.ui.home.util.DynamicImageLoader;
import com.evdarex.sliao.ui.user.bean.HeartImageAndVideoBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.LocalMediaUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.previewlibrary.GPreviewBuilder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A user's album (EXT_USER_ID): the avatar and the introduction video; a tap opens the preview.
 * On the own album the title bar changes the avatar: the picked picture is uploaded and set.
 */
public class UserAlbumEditActivity extends BaseActivity {
    /**
     * Taken from EXT_USER_ID; 0 when the extra is missing.
     */
    private long userId;
    /**
     * True only when a cached self record has the same id; it decides the title bar action and the
     * preview's is_other flag.
     */
    private boolean isSelf;
    private BaseQuickAdapter<HeartImageAndVideoBean, BaseViewHolder> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_mine_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Registered before the views are built; changeAvatar obtains the selector for this
        // activity later.
        CentralHub.getService(IPictureSelectorRegister.class).register(this);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        userId = getIntent().getLongExtra(RouterImpl.EXT_USER_ID, 0);
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        isSelf = self != null && self.getUserId() == userId;
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        if (isSelf) {
            // The tap goes through the permission helper first, and changeAvatar runs only from
            // its callback.
            actionBar.setStyle(getString(R.string.app_album_title), getString(R.string.app_album_change_avatar),
                    v -> IPictureSelectorPermissionUtils.picSelector(this, this::changeAvatar));
        } else {
            actionBar.setStyle(getString(R.string.app_album_title));
        }
        adapter = new BaseQuickAdapter<HeartImageAndVideoBean, BaseViewHolder>(R.layout.app_item_user_album) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, HeartImageAndVideoBean item) {
                // Both tiles load their url as an image; for the video tile that is the video url.
                ImageUtil.getInstance().loadImage(UserAlbumEditActivity.this, item.getUrl(), holder.getView(R.id.iv_album), 0, null);
            }
        };
        adapter.setOnItemClickListener((a, view, position) -> preview(position));
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
        load();
    }

    private void load() {
        // Both requests must succeed for the list to change; if either fails, a toast shows and
        // the old tiles stay.
        Single.zip(UserRepository.getInstance().getUserInfoFromServer(userId),
                        MoLiaoRepository.getInstance().getUserVideoInfo(Collections.singletonList(userId)),
                        (user, videos) -> {
                            List<HeartImageAndVideoBean> items = new ArrayList<>(2);
                            // A null avatar is left out, so the list can hold zero, one or two
                            // items.
                            if (user.getPortrait() != null) {
                                items.add(new HeartImageAndVideoBean(user.getPortrait(), null));
                            }
                            // Only one user id was asked for, so the first item belongs to that
                            // user; a user without a video adds nothing.
                            MoLiaoUserVideoInfoBean.ItemBean.VideoBean video = videos.getItems().get(0).getVideo();
                            if (video != null) {
                                // The video url serves as both the picture url and the video url
                                // of the tile.
                                items.add(new HeartImageAndVideoBean(video.getUrl(), video.getUrl()));
                            }
                            return items;
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(items -> {
                    adapter.setList(items);
                    // The empty view is set only when nothing came back.
                    if (items.isEmpty()) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void preview(int index) {
        // is_multiple is true only when both tiles exist, which shows the counter; is_other is the
        // negation of isSelf.
        GPreviewBuilder.from(this)
                .to(CustomGPreviewActivity.class, CustomGPreviewActivity.createBundle(userId, adapter.getData().size() > 1, !isSelf))
                .setData(adapter.getData())
                .setUserFragment(CustomPhotoFragment.class)
                .setCurrentIndex(index)
                .setSingleFling(true)
                .setFullscreen(false)
                .setIsScale(false)
                .start(DynamicImageLoader.getInstance());
    }

    /**
     * The chain yields true only when an image was picked and the profile change reports success;
     * any failure is toasted.
     */
    private void changeAvatar() {
        CentralHub.getService(IPictureSelectorRegister.class).obtain(this)
                .selectImage(1)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(media -> {
                    // Picking nothing ends the chain with false: no loading indicator, no upload,
                    // no toast.
                    if (media.isEmpty()) {
                        return Single.just(false);
                    }
                    CentralHub.getService(ILoading.class).showLoading();
                    // The first uploaded url becomes the avatar, with every other field of the
                    // change passed as null; the loading indicator is hidden in doFinally, whether
                    // the upload or the change succeeds or fails.
                    return SelfRepository.getInstance()
                            .uploadIcPhoto(Collections.singletonList(LocalMediaUtil.createUploadInfoImage(media.get(0))), null)
                            .flatMap(urls -> SelfRepository.getInstance().modifySelfUserInfo(null, urls.get(0), null, null, null, null, null, null))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading());
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(changed -> {
                    if (changed) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_album_avatar_changed);
                        // Reloaded so the avatar tile shows the new picture.
                        load();
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
