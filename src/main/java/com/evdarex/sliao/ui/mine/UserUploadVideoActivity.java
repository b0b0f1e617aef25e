/*
 * Lets the user pick a local video, preview it and upload it, or view and delete the video already
 * on the server. The IS_OPEN_PICTURE flag picks the mode at startup: true opens the picker at
 * once, false loads the current server video through getMyVideoInfo. A successful pick is stored
 * in uploadInfoVideoBean, the one piece of state shared by picking, the confirm checks and
 * uploadVideo. The flag survives recreation through onSaveInstanceState. Each Rx chain is observed
 * on the main thread and disposed at ON_DESTROY.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.aliyun.player.bean.ErrorInfo;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.common.utils.IPictureSelectorPermissionUtils;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.UploadInfoVideoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.view.CircleBarView;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.LocalMediaUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ThumbUtil;
import com.evdarex.uikit.view.AlivcVideoPlayView;
import com.evdarex.uikit.view.ProgressWheel;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class UserUploadVideoActivity extends BaseActivity {
    private static final String NAME = UserUploadVideoActivity.class.getName();
    /**
     * Prefixed with the class name so the key cannot clash with other extras in the intent or in
     * the saved state.
     */
    private static final String IS_OPEN_PICTURE = NAME + ".is_open_picture";
    private AlivcVideoPlayView videoView;
    private Button confirmBTN, resetBTN;
    /**
     * When true, the first pick must succeed: cancelling or an oversized file finishes the
     * activity while uploadInfoVideoBean is still null.
     */
    private boolean isOpen = false;
    private ImageView iconIV;
    private TextView tipTV;
    /**
     * Stays null until toPicSelector accepts a video, and only that method sets it; confirm
     * refuses to upload while it is null.
     */
    private UploadInfoVideoBean uploadInfoVideoBean;
    private ProgressWheel loadingPW;
    private CircleBarView barCLV;
    private TextView uploadProgressTV;

    /**
     * When there is no saved state, initBeforeView reads the flag from the intent extras, so the
     * launching intent needs this bundle as its extras.
     */
    public static Bundle createBundle(boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_OPEN_PICTURE, isOpen);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_user_uploud_video;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over the intent, so a recreated activity, for example after rotation,
        // keeps the mode it was saved with.
        isOpen = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras())
                .getBoolean(IS_OPEN_PICTURE);
        // Registers this activity with the picker service before any view exists; toPicSelector
        // later calls obtain(this) on the same service.
        CentralHub.getService(IPictureSelectorRegister.class).register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_OPEN_PICTURE, isOpen);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        videoView = findViewById(R.id.video_view);
        confirmBTN = findViewById(R.id.btn_confirm);
        resetBTN = findViewById(R.id.btn_reset);
        iconIV = findViewById(R.id.iv_icon);
        tipTV = findViewById(R.id.tv_tip);
        loadingPW = findViewById(R.id.pw_loading);
        barCLV = findViewById(R.id.clv_bar);
        uploadProgressTV = findViewById(R.id.tv_upload_progress);
        // Nothing plays by itself: playback starts only from setVideoViewUrl with isPlay set, or
        // from a tap on the view.
        videoView.setAutoPlay(false);
        videoView.setLoop(false);
        videoView.setListener(new AlivcVideoPlayView.AlivcVideoPlayViewListener() {
            @Override
            public void onPrepared() {
                loadingPW.setVisibility(View.GONE);
            }

            @Override
            public void onPlayCompletion() {
                // Rewinds so that the next start() plays from the beginning, and shows the play
                // icon again.
                videoView.seekToTime(0);
                iconIV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayError(ErrorInfo errorInfo) {
                loadingPW.setVisibility(View.GONE);
                CentralHub.getService(IToast.class).toastInfo(R.string.app_dialog_upload_user_video_err);
            }
        });
        resetBTN.setOnClickListener((ThrottleClickListener) v -> {
            picSelector();
        });
        // Checks run in order: a video was picked, its duration is at most 60000, and the file is
        // at most 100,000,000 bytes. Example: a duration of 60001 is refused at the second check,
        // and the size is never read.
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (uploadInfoVideoBean == null) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_dialog_upload_user_video_toasty_empty);
            } else if (uploadInfoVideoBean.getDuration() > 60000) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_dialog_upload_user_video_tip_toasty);
            } else if (FileUtils.getFileByPath(uploadInfoVideoBean.getLocalPath()).length() > 100 * 1000 * 1000) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_dialog_upload_user_video_size_tip_toasty);
            } else {
                uploadVideo();
            }
        });
        // Toggles playback. The play icon is visible exactly while the video is paused.
        videoView.setOnClickListener(v -> {
            if (videoView.isPlay()) {
                videoView.pause();
                iconIV.setVisibility(View.VISIBLE);
            } else {
                videoView.start();
                iconIV.setVisibility(View.GONE);
            }
        });
        // Picking mode goes straight to the picker. Otherwise the server video is loaded, and the
        // reset button leads to the picker later.
        if (isOpen) {
            picSelector();
        } else {
            getMyVideoInfo();
        }
    }

    /**
     * The spinner stays visible until onPrepared or onPlayError hides it. An empty url loads
     * nothing, so no spinner is shown.
     */
    private void setVideoViewUrl(String url, String thumb, boolean isPlay) {
        loadingPW.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        // Local picks pass a null thumb, while getMyVideoInfo passes a snapshot URL built from the
        // server video.
        videoView.setSource(Uri.parse(url), thumb);
        if (isPlay) {
            videoView.start();
            iconIV.setVisibility(View.GONE);
        } else {
            iconIV.setVisibility(View.VISIBLE);
        }
    }

    public void picSelector() {
        // Passes toPicSelector as the callback for the permission helper, so the picker is opened
        // through it.
        IPictureSelectorPermissionUtils.picSelector(this, true, this::toPicSelector);
    }

    public void toPicSelector() {
        // The loading indicator is hidden by doFinally, which runs on success, on error and on
        // disposal.
        CentralHub.getService(ILoading.class).showLoading();
        CentralHub.getService(IPictureSelectorRegister.class)
                .obtain(this)
                .selectVideo(60)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    // An empty result means nothing was picked. Finishing happens only when the
                    // screen was opened to pick and there is no earlier pick. An earlier pick
                    // stays loaded and usable.
                    if (!result.isPresent()) {
                        if (isOpen && uploadInfoVideoBean == null) {
                            finish();
                        }
                        return;
                    }
                    LocalMedia medium = result.get();
                    String videoPath = LocalMediaUtil.resolveMediaPath(medium);
                    //检测视频大小是否超出100M
                    if (FileUtils.getFileLength(videoPath) > 100 * 1000 * 1000) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_dialog_upload_user_video_size_tip_toasty);
                        if (isOpen && uploadInfoVideoBean == null) {
                            finish();
                        }
                        return;
                    }
                    //获取图片的宽高
                    Bitmap bitmap = ThumbUtil.getVideoThumbImage(videoPath);
                    // A null thumbnail means the video could not be read. Unlike the other
                    // failures, this path never finishes the activity, even in picking mode.
                    if (bitmap == null) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_common_resolve_video_thumb_failed);
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Replaces any earlier pick. Confirm and uploadVideo work on this object.
                    uploadInfoVideoBean = new UploadInfoVideoBean(videoPath,
                            width,
                            height,
                            medium.getDuration());
                    //设置videoView
                    setVideoViewUrl(videoPath, null, true);
                    resetBTN.setVisibility(View.VISIBLE);
                    confirmBTN.setVisibility(View.VISIBLE);
                    // Restyles the reset button as a plain "choose again" action in place of its
                    // filled style.
                    resetBTN.setBackground(null);
                    resetBTN.setTextColor(Color.parseColor("#A274FB"));
                    resetBTN.setText(getString(R.string.app_user_upload_video_rechoose));
                    tipTV.setVisibility(View.GONE);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * A missing server video gives an empty URL, which hides the spinner and leaves the buttons as
     * the layout sets them. Otherwise the video is shown paused with a reupload button and a
     * delete action. Confirm stays hidden until a new pick shows it.
     */
    private void getMyVideoInfo() {
        CustomActionBar actionbar = findViewById(R.id.actionbar);

        MoLiaoRepository.getInstance()
                .getMyVideoInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((MyBean video) -> {
                    MyBean.VideoBean video1 = video.getVideo();
                    if (video1 == null) {
                        setVideoViewUrl("", null, false);
                    } else {
                        IResourcePathProvider pathProvider = CentralHub.getService(IResourcePathProvider.class);
                        //设置videoView
                        setVideoViewUrl(pathProvider.buildVideoFullUrl(video1.getUrl()), pathProvider.buildVideoSnapshotFullUrl(video1.getUrl()), false);
                        resetBTN.setVisibility(View.VISIBLE);
                        confirmBTN.setVisibility(View.GONE);
                        resetBTN.setBackgroundResource(R.drawable.app_new_btn_bg);
                        resetBTN.setTextColor(Color.WHITE);
                        resetBTN.setText(getString(R.string.app_user_upload_video_reupload));
                        tipTV.setVisibility(View.VISIBLE);
                        if (null != actionbar) {
                            // Adds the delete action only when the layout has an action bar.
                            actionbar.setStyle(getResources().getString(R.string.app_edit_info_video_idt),R.mipmap.app_clear_notice_message_black, v -> {
                                MoLiaoRepository.getInstance()
                                        .deleteMyVideo(video1.getUrl())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                        .subscribe(integer -> {
                                            // On true, this screen is reopened in picking mode and
                                            // the current one is closed, so the user goes straight
                                            // to choosing a replacement. On false, nothing
                                            // happens.
                                            if (integer){
                                                ToastUtils.showLong("视频删除成功~~");
                                                RouterImpl.getInstance().toUserUploadVideoActivity(UserUploadVideoActivity.this,true);
                                                this.finish();
                                            }
                                        }, CentralHub.getService(IToast.class)::toastThrowable);
                            });
                        }
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * The progress views are shown before the request, and doFinally hides them again on success,
     * error or disposal. On success, a toast is shown and the activity finishes.
     */
    private void uploadVideo() {
        barCLV.setVisibility(View.VISIBLE);
        uploadProgressTV.setVisibility(View.VISIBLE);
        MoLiaoRepository.getInstance()
                .uploadVideo(uploadInfoVideoBean, (uploader, byteCount, totalByteCount) -> {
                    barCLV.setMaxNum(totalByteCount);
                    barCLV.setProgressNum(byteCount);
                    // Multiplying by 1.0 avoids integer division, which would give 0 until the
                    // upload ends. Example: 25,000,000 of 100,000,000 gives 0.25 * 100, so the
                    // label reads "25%".
                    uploadProgressTV.setText(I18nUtil.formatString("%d%%", (int) (byteCount * 1.0 / totalByteCount * 100)));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    barCLV.setVisibility(View.GONE);
                    uploadProgressTV.setVisibility(View.GONE);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_mine_edit_info_load_success);
                    finish();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
