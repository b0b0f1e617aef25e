/*
 * Plays one video in a looping VideoView and labels it with its owner's nickname. The video
 * arrives as a parcelable extra, and initBeforeView closes the screen when it is missing.
 * onViewCreated builds the full URL once into mUrl, which both playback and save use. The action
 * bar is set through showTitle, first with a generic title and again when the user's info loads.
 * Each call checks isCanSave to decide whether the save action appears.
 */
package com.evdarex.sliao.ui.home;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.common.model.VideoPlayerBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * Plays a user's video (EXT_VIDEO) under the owner's name; a video that may be saved gets a save
 * action that downloads it to the Movies folder.
 */
public class VideoPlayerDetailedActivity extends BaseActivity {
    private VideoPlayerBean mVideo;
    private String mUrl;

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        mVideo = getIntent().getParcelableExtra(RouterImpl.EXT_VIDEO);
        // A missing extra closes the screen instead of showing an empty player.
        if (mVideo == null) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_video_player_detailed;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ConfigBean config = CommonRepository.getInstance().getApiConfigFromLocal();
        // The base comes from the locally stored config; when no config is stored, null is passed
        // as the base.
        mUrl = CommonUtil.buildUrl(config == null ? null : config.getFileServerUrl(), mVideo.getUrl());
        showTitle(getString(R.string.app_video_player_title));
        // If the user lookup fails, the generic title stays and the error is toasted.
        UserRepository.getInstance().getUserInfoPreferLocal(mVideo.getUserId())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> showTitle(user.getNickName()), CentralHub.getService(IToast.class)::toastThrowable);
        VideoView videoView = findViewById(R.id.vv_video);
        // Looping is set once the player is prepared, so the video starts over each time it ends.
        videoView.setOnPreparedListener(player -> player.setLooping(true));
        videoView.setVideoURI(Uri.parse(mUrl));
        videoView.start();
    }

    private void showTitle(String title) {
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        // The action is chosen again on every call because setStyle receives the title and the
        // action together.
        if (mVideo.isCanSave()) {
            actionBar.setStyle(title, getString(R.string.app_video_player_save), v -> save());
        } else {
            actionBar.setStyle(title);
        }
    }

    private void save() {
        // The file takes the URL's last path segment as its name: a URL ending in /clips/a1.mp4 is
        // saved as a1.mp4 in the public Movies folder, with a notification during and after the
        // download.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, Uri.parse(mUrl).getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // The toast only confirms that the download was queued; completion is reported by the
        // system notification.
        CentralHub.getService(IToast.class).toastInfo(R.string.app_video_player_saving);
    }
}
