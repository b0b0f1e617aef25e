/*
 * Records a short voice clip, lets the user name it, and uploads it. A long press on the record
 * button asks for microphone and storage permission, then starts the shared RecordManager
 * singleton and a 60-second timer. Lifting or cancelling the touch, or the timer running out,
 * stops both. The recorder's result listener stores the file path and swaps the record panel for
 * the submit panel, where the clip can be replayed through a lazily created MediaPlayer, recorded
 * again, or uploaded with its name and counted seconds. On stop the recorder and player are
 * released, and on destroy the result listener is detached from the singleton.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.zlw.main.recorderlib.RecordManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.Objects;

public class RecordTipsVoiceDialog extends DialogFragment {
    private EditText inputNameET;
    private LinearLayout recordVoiceLL;
    private ImageView startRecordIV;
    private LinearLayout submitVoiceLL;
    private LinearLayout reRecordLL;
    private LinearLayout  recordPlayLL;
    private LinearLayout  recordSubmitLL;
    private ImageView recordPlayIV;
    /**
     * Absolute path of the last finished recording; it stays null until the recorder reports a
     * file, and both play and submit check it.
     */
    private String path;
    private MediaPlayer mediaPlayer;
    /**
     * Source currently loaded in mediaPlayer, together with the view that shows its play state;
     * voicePlay compares against oldUrl to choose between toggling and reloading.
     */
    private String oldUrl;
    private View oldView;
    /**
     * Number of timer ticks since recording began, roughly the elapsed seconds, sent as the clip
     * length on upload.
     */
    private long timeStr;
    private CountDownTimer mTaskTimer;

    public RecordTipsVoiceDialog() {
    }


    public static RecordTipsVoiceDialog newInstance() {
        return new RecordTipsVoiceDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getContext(), R.layout.app_dialog_record_tips_voice, null);

        inputNameET = inflate.findViewById(R.id.et_input_name);

        recordVoiceLL = inflate.findViewById(R.id.ll_record_voice);
        startRecordIV = inflate.findViewById(R.id.iv_start_record);
        submitVoiceLL = inflate.findViewById(R.id.ll_submit_voice);
        reRecordLL = inflate.findViewById(R.id.ll_re_record);
        recordPlayLL = inflate.findViewById(R.id.ll_record_play);
        recordSubmitLL = inflate.findViewById(R.id.ll_record_submit);
        recordPlayIV = inflate.findViewById(R.id.iv_record_play);

        // The result listener is registered before any recording can start, so the first finished
        // file already moves the dialog to the submit panel.
        initRecord();

        //初始化长按监听器
        startRecordIV.setOnLongClickListener(v -> {
            requestRecordPermission();
            return false;
        });

        // Re-record only swaps the panels back; path keeps the old file until a new recording
        // replaces it.
        reRecordLL.setOnClickListener(v->{
            recordVoiceLL.setVisibility(View.VISIBLE);
            submitVoiceLL.setVisibility(View.GONE);
        });

        recordPlayLL.setOnClickListener(v->{
            // Tapping again with the same path pauses or resumes instead of reloading; see
            // voicePlay.
            if(path != null)
                voicePlay(path,recordPlayIV);
        });

        recordSubmitLL.setOnClickListener(v->{
            // Submission needs both a recorded file and a non-empty name; each missing piece gets
            // its own toast and stops here.
            if (path==null){
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_room_dialog_more_operation_tips_voice_no));
                return;
            }
            if (TextUtils.isEmpty(inputNameET.getText().toString())){
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_room_dialog_more_operation_tips_voice_no_name));
                return;
            }
            submitTipsTime(path,inputNameET.getText().toString().trim());
        });

        startRecordIV.setOnTouchListener(this::onTouch);



        return new AlertDialog.Builder(requireActivity())
                .setView(inflate)
                .create();
    }

    /**
     * Runs for every touch on the record button, and a release or cancel stops recording and the
     * timer. Returning false leaves the event unconsumed, so the view's own long-click detection
     * still fires.
     */
    private boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRecord();
        }
        return false;
    }


    /**
     * 录音权限申请
     */
    private void requestRecordPermission() {
        // Asks for microphone and storage together and starts recording in the success callback on
        // the main thread. Errors go to a toast, and the subscription is disposed at ON_DESTROY.
        CentralHub.getService(IPermissionApplyManager.class)
                .requestPermission(
                        new PermissionApplyInfo("MICROPHONE", true),
                        new PermissionApplyInfo("STORAGE", true))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(granted -> {
                    startRecord();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }


    /**
     * 初始化录音
     */
    private void initRecord(){
        RecordManager.getInstance()
                .setRecordResultListener(recordFile -> {
                    // Called by the recorder when a file is finished; switching panels here is
                    // what reveals the replay, re-record and submit controls.
                    path=recordFile.getAbsolutePath();
                    recordVoiceLL.setVisibility(View.GONE);
                    submitVoiceLL.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Shows the stop icon, starts the recorder, then restarts the timer from zero.
     */
    private void startRecord() {
        //设置按钮的图标为录制图标
        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_icon_record_stop, startRecordIV, null);
        RecordManager.getInstance().start();
        startTaskTimer();
    }

    /**
     * Also runs from onStop and from the timer's onFinish, so it can be called when nothing is
     * recording; it always resets the icon and cancels the timer.
     */
    private void stopRecord() {
        RecordManager.getInstance().stop();
        //设置按钮的图标为非录制图标
        ImageUtil.getInstance().loadImageLocal(requireContext(), R.mipmap.app_icon_record, startRecordIV, null);
        stopTaskTimer();
    }

    /**
     * Cancelling any running timer first keeps only one counter alive, and timeStr is reset so
     * each recording counts from zero. With a 60000 ms span and a 1000 ms interval, recording is
     * capped at one minute, because onFinish calls stopRecord.
     */
    private void startTaskTimer() {
        stopTaskTimer();
        timeStr=0;
        mTaskTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeStr++;
            }

            @Override
            public void onFinish() {
                stopRecord();
            }
        };
        mTaskTimer.start();
    }

    private void stopTaskTimer() {
        // Nulling the field after cancel makes repeated calls harmless.
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
    }

    /**
     * 播放语音
     */
    private void voicePlay(String url, View playView) {
        // The player and its listeners are built once, and the listeners capture the playView
        // passed on that first call.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener((mp, what, extra) -> false);
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start();
                playView.setBackgroundResource(R.mipmap.app_icon_record_reset);
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                playView.setBackgroundResource(R.mipmap.app_icon_record_play);
            });
        }

        try {
            // There are three cases. The same source toggles pause and resume in place. A new
            // source resets the player, prepares it asynchronously and moves the active view. With
            // no previous source the player is prepared directly. In each case where the source is
            // loaded, playback starts in the prepared listener.
            if (this.oldUrl != null) {
                if (this.oldUrl.equals(url)) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        this.oldView.setBackgroundResource(R.mipmap.app_icon_record_play);
                    } else {
                        mediaPlayer.start();
                        this.oldView.setBackgroundResource(R.mipmap.app_icon_record_reset);
                    }
                } else {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();

                    this.oldUrl = url;
                    // The previous view is set back to the play icon before oldView is replaced by
                    // the new one.
                    this.oldView.setBackgroundResource(R.mipmap.app_icon_record_play);
                    this.oldView = playView;
                }
            } else {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                this.oldUrl = url;
                this.oldView = playView;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 释放mediaPlayer
     */

    private void clearMediaPlayer() {
        // Stops and releases the player and forgets the loaded source, so the next voicePlay
        // builds a new player and takes the first-load branch.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        oldUrl = null;
        oldView = null;
    }

    /**
     * 上传语音
     */
    private void submitTipsTime(String localFilePath,String description){
        // Uploads the file with its name and the counted seconds. The dialog closes only on
        // success; otherwise the error is toasted and the dialog stays open.
        SelfRepository.getInstance().uploadTone(new UploadInfoBean(localFilePath, description), timeStr)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    dismiss();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Window settings go here because the dialog window exists only after creation: a fixed
        // 300 dp width, content height, transparent background and 0.3 dim.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = SizeUtils.dp2px(300);
            layoutParams.dimAmount = .3f;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends any recording and frees the player, so nothing keeps capturing
        // or playing afterwards.
        stopRecord();
        clearMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder is a process-wide singleton; clearing its listener stops it from calling
        // back into this destroyed dialog's views.
        RecordManager.getInstance().setRecordResultListener(null);
    }
}
